/*
 * Builds a 256 by 256 tile world once, at construction, and then answers tile, movement,
 * pathfinding and entity queries against it. Terrain comes from a smoothed lattice noise that
 * never reads the seed, so the base layout is the same for every instance. Rocks, bushes, trees
 * and the starting balls come from the seeded rng, in a fixed order. Pathfinding and the
 * hiding-spot search both build on getNeighbors, which relies on getTile reading any tile off the
 * grid as ROCK. Every entity change republishes a fresh copy of the list through entitiesFlow.
 */
package com.nordavik.engine

import com.nordavik.data.models.EntityType
import com.nordavik.data.models.TileType
import com.nordavik.data.models.WorldEntity
import kotlin.math.sqrt
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * WorldEngine – procedural 2D tilemap world
 * Generates a 256x256 world with:
 * - Grass, water, sand, paths, bushes, trees, rocks
 */
class WorldEngine(private val seed: Long = System.currentTimeMillis()) {

    /**
     * Equal seeds give equal worlds, because generateWorld draws every random placement from this
     * generator in the same order. findHidingSpots also draws from it, so its picks depend on how
     * many calls came before.
     */
    private val rng = Random(seed)

    // World grid
    private val grid = Array(SIZE) { Array(SIZE) { TileType.GRASS } }

    // Dynamic entities
    private val entities = mutableListOf<WorldEntity>()

    /**
     * Holds a snapshot copy of entities that is replaced after each change, so collectors never
     * see the mutable list itself.
     */
    private val _entitiesFlow = MutableStateFlow<List<WorldEntity>>(emptyList())
    val entitiesFlow: StateFlow<List<WorldEntity>> = _entitiesFlow

    init {
        generateWorld()
    }

    private fun generateWorld() {
        // Simplex-like noise for biome distribution
        for (x in 0 until SIZE) {
            for (y in 0 until SIZE) {
                // Scaling by 0.05 puts lattice points 20 tiles apart, so x from 0 to 255 spans
                // noise coordinates 0 to 12.75.
                val noise = simplexNoise(x * 0.05f, y * 0.05f)
                // Noise below -0.3 gives water, below -0.1 sand, below 0.2 grass, below 0.4 path,
                // and anything higher gives grass again. For example, 0.3 gives a path tile.
                grid[x][y] = when {
                    noise < -0.3 -> TileType.WATER
                    noise < -0.1 -> TileType.SAND
                    noise < 0.2  -> TileType.GRASS
                    noise < 0.4  -> TileType.PATH
                    else         -> TileType.GRASS
                }
            }
        }

        // Add rock formations
        repeat(5) {
            val cx = rng.nextInt(SIZE)
            val cy = rng.nextInt(SIZE)
            // The radius is 3 to 7 because the upper bound is exclusive. Each tile inside the
            // circle turns to rock with a 70% chance, overwriting any terrain, and parts of the
            // circle off the grid are skipped.
            val radius = rng.nextInt(3, 8)
            for (dx in -radius..radius) {
                for (dy in -radius..radius) {
                    val nx = cx + dx; val ny = cy + dy
                    if (nx in 0 until SIZE && ny in 0 until SIZE) {
                        if (sqrt((dx*dx + dy*dy).toFloat()) <= radius && rng.nextFloat() > 0.3) {
                            grid[nx][ny] = TileType.ROCK
                        }
                    }
                }
            }
        }

        // Add bushes (scatter on grass)
        repeat(800) {
            val bx = rng.nextInt(SIZE)
            val by = rng.nextInt(SIZE)
            // Runs after the rocks, so bushes only land on grass that is left. Each of the 800
            // tries succeeds at most half the time and may hit a tile that was already changed.
            if (grid[bx][by] == TileType.GRASS && rng.nextFloat() > 0.5f) {
                grid[bx][by] = TileType.BUSH
            }
        }

        // Add trees
        repeat(200) {
            val tx = rng.nextInt(SIZE)
            val ty = rng.nextInt(SIZE)
            // Trees only go where grass is still left after the bushes, so no tile gets both.
            if (grid[tx][ty] == TileType.GRASS) grid[tx][ty] = TileType.TREE
        }

        // Spawn some balls
        repeat(3) {
            // Ball positions are drawn without looking at the tile beneath them.
            entities.add(WorldEntity(
                type = EntityType.BALL,
                x = rng.nextInt(SIZE),
                y = rng.nextInt(SIZE)
            ))
        }
        _entitiesFlow.value = entities.toList()
    }

    fun getTile(x: Int, y: Int): TileType {
        // Any tile off the grid reads as ROCK, so callers need no bounds check and the edge acts
        // like a rock border.
        if (x !in 0 until SIZE || y !in 0 until SIZE) return TileType.ROCK
        return grid[x][y]
    }

    fun isPassable(x: Int, y: Int): Boolean = getTile(x, y).passable

    /**
     * Checks the eight surrounding tiles, diagonals included, and keeps those on the grid whose
     * tile is passable. A corner tile yields at most three.
     */
    fun getNeighbors(x: Int, y: Int): List<Pair<Int, Int>> {
        val result = mutableListOf<Pair<Int, Int>>()
        for (dx in -1..1) {
            for (dy in -1..1) {
                if (dx == 0 && dy == 0) continue
                val nx = x + dx; val ny = y + dy
                if (nx in 0 until SIZE && ny in 0 until SIZE && isPassable(nx, ny)) {
                    result.add(Pair(nx, ny))
                }
            }
        }
        return result
    }

    /**
     * BFS pathfinding – returns list of tile coords from start to goal
     */
    fun findPath(fromX: Int, fromY: Int, toX: Int, toY: Int): List<Pair<Int, Int>>? {
        // Returns null at once when the goal cannot be entered. Otherwise a breadth-first search
        // runs outward from the start.
        if (!isPassable(toX, toY)) return null
        val visited = mutableSetOf<Pair<Int, Int>>()
        val queue = mutableListOf<Pair<Int, Int>>(Pair(fromX, fromY))
        // Tiles are marked when they are queued, not when they are taken out, so each tile enters
        // the queue at most once.
        visited.add(Pair(fromX, fromY))
        val cameFrom = mutableMapOf<Pair<Int, Int>, Pair<Int, Int>>()

        while (queue.isNotEmpty()) {
            val curr = queue.removeAt(0)
            // The path is rebuilt by walking cameFrom back from the goal. The start has no entry,
            // which ends the walk, so the list includes both ends, and a start equal to the goal
            // gives a single element.
            if (curr.first == toX && curr.second == toY) {
                // Reconstruct path
                val path = mutableListOf<Pair<Int, Int>>()
                var node: Pair<Int, Int>? = curr
                while (node != null) {
                    path.add(0, node)
                    node = cameFrom[node]
                }
                return path
            }
            // A diagonal step counts as one move, the same as a straight one, so the first path
            // found has the fewest moves, not the shortest distance.
            for (neighbor in getNeighbors(curr.first, curr.second)) {
                if (neighbor !in visited) {
                    visited.add(neighbor)
                    cameFrom[neighbor] = curr
                    queue.add(neighbor)
                }
            }
        }
        // Reached only when the queue empties without meeting the goal, meaning the goal cannot be
        // reached.
        return null
    }

    /**
     * Hiding spots – one random passable neighbor of every bush or tree
     */
    fun findHidingSpots(): List<Pair<Int, Int>> {
        val spots = mutableListOf<Pair<Int, Int>>()
        for (x in 0 until SIZE) {
            for (y in 0 until SIZE) {
                if (grid[x][y] == TileType.BUSH || grid[x][y] == TileType.TREE) {
                    // Picks one passable tile around each bush or tree with rng, so repeated calls
                    // can return different spots and two plants can share a spot.
                    val neighbors = getNeighbors(x, y)
                    if (neighbors.isNotEmpty()) {
                        spots.add(neighbors.random(rng))
                    }
                }
            }
        }
        return spots
    }

    fun addEntity(entity: WorldEntity) {
        entities.add(entity)
        // Publishing a new copy lets the StateFlow compare it with the previous value and notify
        // collectors.
        _entitiesFlow.value = entities.toList()
    }

    fun removeEntity(entity: WorldEntity) {
        // Removes the first element equal to the argument. If none matches, the contents stay the
        // same.
        entities.remove(entity)
        _entitiesFlow.value = entities.toList()
    }

    fun getEntitiesAt(x: Int, y: Int): List<WorldEntity> {
        return entities.filter { it.x == x && it.y == y }
    }

    fun getEntitiesInRadius(x: Int, y: Int, radius: Int): List<WorldEntity> {
        return entities.filter {
            val dx = it.x - x; val dy = it.y - y
            // Uses Euclidean distance with an inclusive bound. An entity 3 across and 4 down from
            // the center is at distance 5, so it counts for radius 5.
            sqrt((dx*dx+dy*dy).toFloat()) <= radius
        }
    }

    // Simple 2D noise implementation (simplified Perlin)
    private fun simplexNoise(x: Float, y: Float): Float {
        // Truncation acts as floor here because generateWorld only passes non-negative
        // coordinates.
        val i = x.toInt(); val j = y.toInt()
        val xf = x - i; val yf = y - j
        val n00 = pseudoRandom(i, j); val n10 = pseudoRandom(i+1, j)
        val n01 = pseudoRandom(i, j+1); val n11 = pseudoRandom(i+1, j+1)
        // A smoothstep fade, 3t² − 2t³, keeps values smooth across cell edges. At the middle of a
        // cell, t is 0.5 and the weight is 0.5.
        val fx = xf * xf * (3 - 2 * xf); val fy = yf * yf * (3 - 2 * yf)
        return lerp(lerp(n00, n10, fx), lerp(n01, n11, fx), fy)
    }
    private fun lerp(a: Float, b: Float, t: Float) = a + t * (b - a)

    // Hash of the lattice point mapped to [-1, 1]
    private fun pseudoRandom(x: Int, y: Int): Float {
        val n = (x * 73856093 xor y * 19349663).and(0x7fffffff)
        return (n.toFloat() / Int.MAX_VALUE) * 2 - 1
    }

    companion object {
        const val SIZE = 256
        const val CHUNK_SIZE = 32
    }
}
