/*
 * Implements a debug screen for browsing registered sprites and animations, previewing them on a
 * 25×21 cell grid, and playing animations back. The entry composable builds both registries once
 * and keeps the tab, search, selection, playback and grid-toggle state. Filtered name lists flow
 * into ItemList, and item clicks flow back through onItemSelected to set the selection. That
 * selection decides which preview to show. Playback is driven by a 100 ms tick counter advanced in
 * a LaunchedEffect, which AnimationStripPreview turns into per-slot frame indices. drawSprite and
 * drawMiniSprite share one pixel-to-colour mapping but place cells differently.
 */
package com.nordavik.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.AnimationDefinitions
import com.nordavik.glyph.sprites.AnimationRegistry
import com.nordavik.glyph.sprites.Sprite
import com.nordavik.glyph.sprites.SpriteDefinitions
import com.nordavik.glyph.sprites.SpriteRegistry
import kotlinx.coroutines.delay

/**
 * Glyph Sprite Test Screen
 * 
 * Allows browsing and testing all registered sprites and animations with:
 * - List view of all available sprites/animations
 * - Live preview with playback controls
 * - Metadata display
 * - Easy navigation back to main app
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlyphTestScreen(
    onBack: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    
    // Load sprite and animation registries
    val spriteRegistry = remember {
        // Wrapped in remember so the registry is built and filled only once per composition, not
        // on every recomposition; the sorted name lists below depend on this single instance.
        SpriteRegistry().also {
            SpriteDefinitions.registerAllSprites(it)
        }
    }
    // Built once like the sprite registry. AnimationStripPreview looks up frames by sprite name in
    // the sprite registry, not in this one, so both registries must stay alive together.
    val animationRegistry = remember {
        AnimationRegistry().also {
            AnimationDefinitions.registerAllAnimations(it)
        }
    }
    
    // State
    val selectedTabState = remember { mutableStateOf(0) } // 0 = Sprites, 1 = Animations
    // The MutableState holder is kept next to the delegated var because SelectAnimationsTabOnClick
    // receives the holder itself rather than a lambda closing over the var.
    var selectedTab by selectedTabState
    // Exposed as a holder so SearchQueryChanged can write the query. The clear button writes
    // through the delegated var instead; both paths update the same state.
    val searchQueryState = remember { mutableStateOf("") }
    var searchQuery by searchQueryState
    // The sprite and animation selections are kept apart. onItemSelected clears one whenever it
    // sets the other, so at most one is non-null after any list click.
    var selectedSprite by remember { mutableStateOf<Sprite?>(null) }
    var selectedAnimation by remember { mutableStateOf<Animation?>(null) }
    // Compared against each row's name to highlight it. It is not cleared on tab switch, so a name
    // picked on one tab only highlights there if the other list holds the same name.
    var selectedItemName by remember { mutableStateOf("") }
    
    // Animation playback state
    val isPlayingState = remember { mutableStateOf(false) }
    // Holders for play state and tick are passed to PlayPauseToggleLambda and
    // SelectAnimationsTabOnClick, which need to write them from outside this scope.
    var isPlaying by isPlayingState
    val animationTickState = remember { mutableStateOf(0L) }
    var animationTick by animationTickState
    
    // Debug mode state
    var showGrid by remember { mutableStateOf(true) }
    
    // Get all sprite and animation names
    val allSpriteNames = remember { spriteRegistry.getAllSpriteNames().sorted() }
    // Sorted once, after registration, so list order is alphabetical and stable across
    // recompositions.
    val allAnimationNames = remember { animationRegistry.getAllAnimationNames().sorted() }
    
    // Filter based on search query
    val filteredSprites = remember(searchQuery) {
        // Keyed on searchQuery, so the filter reruns only when the query changes. A blank query,
        // including whitespace only, shows every name; otherwise it matches substrings
        // case-insensitively, e.g. "run" keeps "RunLeft" and "overrun".
        if (searchQuery.isBlank()) {
            allSpriteNames
        } else {
            allSpriteNames.filter { it.contains(searchQuery, ignoreCase = true) }
        }
    }
    
    // Same filter as for sprites. The Animations tab count is taken from this list, so both tab
    // labels always show counts after filtering.
    val filteredAnimations = remember(searchQuery) {
        if (searchQuery.isBlank()) {
            allAnimationNames
        } else {
            allAnimationNames.filter { it.contains(searchQuery, ignoreCase = true) }
        }
    }
    
    // Animation playback loop
    LaunchedEffect(isPlaying, selectedAnimation) {
        // The effect restarts whenever isPlaying or selectedAnimation changes, which cancels any
        // running loop. Nothing ticks until an animation is selected and play is on.
        if (isPlaying && selectedAnimation != null) {
            // isPlaying is a delegated read of isPlayingState, so each pass of the loop sees the
            // current value and the loop ends once playback is switched off.
            while (isPlaying) {
                // Each increment stands for 100 ms. AnimationStripPreview multiplies the tick by
                // 100 to get elapsed milliseconds, so this delay and that factor must change
                // together.
                delay(100) // 100ms tick
                animationTick++
            }
        }
    }
    
    // The layout is top to bottom: the search field, then the tabs, then a preview area whose
    // height depends on the selection, then the list. The list takes whatever height is left.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Glyph Sprite Test", style = MaterialTheme.typography.titleMedium) },
                navigationIcon = { GlyphTestBackButtonContent(onBack)() },
                actions = {
                    // Grid toggle
                    IconButton(onClick = { showGrid = !showGrid }) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = "Toggle Grid",
                            tint = if (showGrid) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Search bar
            OutlinedTextField(
                value = searchQuery,
                onValueChange = SearchQueryChanged(searchQueryState),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .height(48.dp),
                placeholder = { Text("Search...", fontSize = 12.sp) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp)) },
                trailingIcon = {
                    if (searchQuery.isNotEmpty()) {
                        // Clearing the query resets both filtered lists to the full sorted lists
                        // through their remember keys.
                        IconButton(onClick = { searchQuery = "" }) {
                            Icon(Icons.Default.Clear, contentDescription = "Clear", modifier = Modifier.size(18.dp))
                        }
                    }
                },
                singleLine = true,
                textStyle = MaterialTheme.typography.bodySmall
            )
            
            // Tab selection
            TabRow(
                selectedTabIndex = selectedTab,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Selecting the Sprites tab only changes the tab index. Playback state is
                // untouched, but the animation preview stops showing because tab 0 renders only
                // the sprite preview.
                Tab(
                    selected = selectedTab == 0,
                    onClick = { selectedTab = 0 },
                    text = { Text("Sprites (${filteredSprites.size})") },
                    icon = { Icon(Icons.Default.Info, contentDescription = null) }
                )
                // This tab gets a prebuilt handler that holds both the tab and play-state holders,
                // unlike the inline lambda on the Sprites tab.
                Tab(
                    selected = selectedTab == 1,
                    // Stops animation playback when switching tabs
                    onClick = SelectAnimationsTabOnClick(selectedTabState, isPlayingState),
                    text = { Text("Animations (${filteredAnimations.size})") },
                    icon = { Icon(Icons.Default.PlayArrow, contentDescription = null) }
                )
            }
            
            // Main content area
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Selected item preview/editor
                if (selectedTab == 0 && selectedSprite != null) {
                    // The !! is needed because delegated properties cannot be smart-cast after the
                    // null check. It relies on no state change between the check and this read
                    // during this composition.
                    SingleSpritePreview(
                        sprite = selectedSprite!!,
                        showGrid = showGrid,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(250.dp)
                    )
                } else if (selectedTab == 1 && selectedAnimation != null) {
                    // Shown only on tab 1 with an animation chosen. It takes the current tick and
                    // play flag so it can recompute which frame each slot shows on every tick.
                    AnimationStripPreview(
                        animation = selectedAnimation!!,
                        spriteRegistry = spriteRegistry,
                        showGrid = showGrid,
                        animationTick = animationTick,
                        isPlaying = isPlaying,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(175.dp)
                    )
                    
                    // Playback controls between animation and list
                    PlaybackControls(
                        animation = selectedAnimation!!,
                        isPlaying = isPlaying,
                        onPlayPause = PlayPauseToggleLambda(isPlayingState, animationTickState),
                        onReset = {
                            animationTick = 0
                        }
                    )
                } else {
                    // Empty state - make it same size as sprite preview
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(250.dp)
                            .padding(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFFF5F5DC)
                        )
                    ) {
                        // The placeholder fills a card of the same 250 dp height as the sprite
                        // preview, so the list below does not jump when a sprite is first picked.
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "Select a sprite or animation",
                                style = MaterialTheme.typography.bodyLarge,
                                color = Color.Gray
                            )
                        }
                    }
                }
                
                // List of sprites or animations
                ItemList(
                    selectedTab = selectedTab,
                    filteredSprites = filteredSprites,
                    filteredAnimations = filteredAnimations,
                    selectedItemName = selectedItemName,
                    spriteRegistry = spriteRegistry,
                    animationRegistry = animationRegistry,
                    onItemSelected = { name, sprite, animation ->
                        selectedItemName = name
                        if (sprite != null) {
                            // A sprite pick leaves animationTick and isPlaying as they were. A
                            // running LaunchedEffect still restarts, because selectedAnimation
                            // changes to null, and it does not loop again while the animation is
                            // null.
                            selectedSprite = sprite
                            selectedAnimation = null
                        } else if (animation != null) {
                            // The sprite branch is checked first, so if a caller passed both a
                            // sprite and an animation, the sprite would win.
                            selectedAnimation = animation
                            selectedSprite = null
                            // The tick is reset and playback is stopped so a newly chosen
                            // animation always starts paused at its first frame.
                            animationTick = 0
                            isPlaying = false
                        }
                    },
                    modifier = Modifier.weight(1f) // Take remaining space
                )
            }
        }
    }
}

/**
 * Renders either the sprite names or the animation names, depending on selectedTab. Rows are
 * indexed into the filtered list, so the list passed in must be the one used for both size and
 * content.
 */
@Composable
private fun ItemList(
    selectedTab: Int,
    filteredSprites: List<String>,
    filteredAnimations: List<String>,
    selectedItemName: String,
    spriteRegistry: SpriteRegistry,
    animationRegistry: AnimationRegistry,
    onItemSelected: (String, Sprite?, Animation?) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller passes Modifier.weight(1f), so this list fills only the height left under the
    // preview and scrolls within it.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Any tab value other than 0 falls through to the animation list.
        if (selectedTab == 0) {
            // The row count comes from the filtered list size, and SpriteItemContent gets the same
            // list so that each index maps to the same name.
            items(
                filteredSprites.size,
                contentType = SpriteItemContentType(SpriteDefaultContentType, filteredSprites),
                itemContent = SpriteItemContent(filteredSprites, spriteRegistry, selectedItemName, onItemSelected)
                    as @Composable LazyItemScope.(Int) -> Unit
            )
        } else {
            // Mirrors the sprite branch, using the animation list, the animation registry and the
            // animation content builders.
            items(
                filteredAnimations.size,
                contentType = AnimationItemContentType(AnimationDefaultContentType, filteredAnimations),
                itemContent = AnimationItemContent(filteredAnimations, animationRegistry, selectedItemName, onItemSelected)
                    as @Composable LazyItemScope.(Int) -> Unit
            )
        }
    }
}

/**
 * Shows the frame count, a reset button and a play/pause button in one row. It holds no state of
 * its own; the handlers change the caller's state.
 */
@Composable
private fun PlaybackControls(
    animation: Animation,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onReset: () -> Unit
) {
    // The card sits between the strip preview and the list, so its height reduces the space left
    // for the list.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        // SpaceBetween pushes the count to the left and the trailing spacer to the right, leaving
        // the button group centred between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Frame count
            Text(
                text = "${animation.frames.size}",
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold
            )
            
            // Action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reset sets the tick back to 0 without changing play state. A running animation
                // restarts from the first frame on the next tick.
                IconButton(
                    onClick = onReset,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "Reset",
                        modifier = Modifier.size(18.dp)
                    )
                }
                
                // The play/pause action is whatever handler the caller supplied. This composable
                // only reflects isPlaying in the icon and its description.
                FloatingActionButton(
                    onClick = onPlayPause,
                    modifier = Modifier.size(36.dp),
                    containerColor = MaterialTheme.colorScheme.primary
                ) {
                    // The Close icon stands for pause while playing, and PlayArrow shows while
                    // paused.
                    Icon(
                        imageVector = if (isPlaying) Icons.Default.Close else Icons.Default.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Play",
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            
            // Placeholder for symmetry
            Spacer(modifier = Modifier.width(32.dp))
        }
    }
}

/**
 * Draws one sprite on a 25×21 cell grid, scaled to fit the card and centred in both directions.
 */
@Composable
private fun SingleSpritePreview(
    sprite: Sprite,
    showGrid: Boolean,
    modifier: Modifier = Modifier
) {
    // The 8 dp card padding plus the 16 dp canvas padding are taken from the 250 dp height the
    // caller gives, before the cell size is worked out.
    Card(
        modifier = modifier.padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFF5F5DC)
        )
    ) {
        // Canvas takes its size from fillMaxSize, so cellSize below follows the card's actual
        // laid-out size.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            val canvasSize = size
            // The smaller per-cell size is used so the whole 25×21 grid fits. For a 500×210 px
            // canvas, 500/25=20 and 210/21=10, so cellSize is 10.
            val cellSize = minOf(
                canvasSize.width / 25f,
                canvasSize.height / 21f
            )
            
            // Calculate offset to center the sprite in the grid
            val gridWidth = cellSize * 25
            // With cellSize 10, the grid is 250×210 px. The leftover width is split evenly below:
            // startX=(500−250)/2=125 and startY=0.
            val gridHeight = cellSize * 21
            // Both start values are at least zero because cellSize is the smaller fit, so the grid
            // never spills past the canvas edges.
            val gridStartX = (canvasSize.width - gridWidth) / 2f
            val gridStartY = (canvasSize.height - gridHeight) / 2f
            
            // Draw grid if enabled
            if (showGrid) {
                val gridColor = Color.Gray.copy(alpha = 0.2f)
                // The inclusive range 0..25 draws 26 vertical lines, giving 25 columns with both
                // outer edges drawn.
                for (x in 0..25) {
                    drawLine(
                        start = Offset(gridStartX + x * cellSize, gridStartY),
                        end = Offset(gridStartX + x * cellSize, gridStartY + gridHeight),
                        color = gridColor,
                        strokeWidth = 1f
                    )
                }
                // The inclusive range 0..21 draws 22 horizontal lines, giving 21 rows with both
                // outer edges drawn.
                for (y in 0..21) {
                    drawLine(
                        start = Offset(gridStartX, gridStartY + y * cellSize),
                        end = Offset(gridStartX + gridWidth, gridStartY + y * cellSize),
                        color = gridColor,
                        strokeWidth = 1f
                    )
                }
            }
            
            // Draw sprite
            drawSprite(this, sprite, gridStartX, gridStartY, cellSize)
        }
    }
}

/**
 * Lays out every frame of the animation as a slot in a horizontally scrolling strip. While
 * playing, each slot shifts its shown sprite by the elapsed time plus that slot's own start
 * offset, so neighbouring slots run staggered in time.
 */
@Composable
private fun AnimationStripPreview(
    animation: Animation,
    spriteRegistry: SpriteRegistry,
    showGrid: Boolean,
    animationTick: Long,
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    // The scroll state is created inside the card content, so the scroll position is kept across
    // ticks while this preview stays in the composition.
    Card(
        modifier = modifier.padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFF5F5DC)
        )
    ) {
        // Horizontal scrolling row of frames
        val scrollState = rememberScrollState()
        // horizontalScroll lets frames overflow the 175 dp card width. Each slot is a fixed 100×84
        // dp canvas plus its labels.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // index stays the slot's position, used for the label, the duration and the border.
            // Only the sprite drawn in the slot comes from displayIndex.
            animation.frames.forEachIndexed { index, animFrame ->
                // While playing, each slot shows the frame shifted by the elapsed playback time
                val displayIndex = if (isPlaying) {
                    // The sum of all frame durations is recomputed for each slot on each
                    // recomposition. The modulo below wraps time into one cycle of this length.
                    val totalDuration = animation.frames.sumOf { it.durationMs }
                    // The slot's start offset is the summed duration of all frames before it, so
                    // slot i begins at the time frame i would normally start.
                    val slotOffsetMs = animation.frames.take(index).sumOf { it.durationMs }
                    // With durations 200, 100 and 300, the total is 600. For slot 1 the offset is
                    // 200, and at tick 5 that gives (500+200)%600=100.
                    val currentTimeMs = (animationTick * 100 + slotOffsetMs) % totalDuration
                    
                    var elapsed = 0L
                    var activeFrameIndex = 0
                    // Walks the cumulative durations to find the frame covering currentTimeMs. For
                    // 100 ms, 100<0+200 holds at i=0, so frame 0 is shown.
                    for (i in animation.frames.indices) {
                        if (currentTimeMs < elapsed + animation.frames[i].durationMs) {
                            activeFrameIndex = i
                            break
                        }
                        elapsed += animation.frames[i].durationMs
                    }
                    // Falls back to 0 if no frame matches. That cannot happen with positive
                    // durations, since currentTimeMs is below the total after the modulo.
                    activeFrameIndex
                } else {
                    index
                }
                // Sets the thicker primary-colour border used on the canvas below. While playing,
                // isActive is false for every slot.
                val isActive = !isPlaying && index == displayIndex
                
                // The sprite is looked up by name in the sprite registry. A null result leaves the
                // canvas with only its grid and border.
                val sprite = spriteRegistry.getSprite(animation.frames[displayIndex].spriteName)
                
                // Frame view with number, preview, and duration
                Column(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Frame number
                    Text(
                        text = "${index + 1}",
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Bold
                    )
                    
                    // Frame preview with border
                    Canvas(
                        modifier = Modifier
                            .size(width = 100.dp, height = 84.dp)
                            .border(
                                width = if (isActive) 2.dp else 1.dp,
                                color = if (isActive) MaterialTheme.colorScheme.primary else Color.Gray.copy(alpha = 0.3f),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(4.dp)
                    ) {
                        // Uses the same fit-and-centre arithmetic as SingleSpritePreview, but on
                        // the fixed 100×84 dp canvas minus its 4 dp padding.
                        val canvasSize = size
                        // 100×84 dp is exactly 25:21, so before padding both ratios give the same
                        // cell size and the grid fills the frame.
                        val cellSize = minOf(
                            canvasSize.width / 25f,
                            canvasSize.height / 21f
                        )
                        
                        val gridWidth = cellSize * 25
                        val gridHeight = cellSize * 21
                        val gridStartX = (canvasSize.width - gridWidth) / 2f
                        val gridStartY = (canvasSize.height - gridHeight) / 2f
                        
                        // Draw grid if enabled
                        if (showGrid) {
                            // Lighter colour and thinner lines than the large preview, so the grid
                            // does not swamp the small frames.
                            val gridColor = Color.Gray.copy(alpha = 0.15f)
                            for (x in 0..25) {
                                drawLine(
                                    start = Offset(gridStartX + x * cellSize, gridStartY),
                                    end = Offset(gridStartX + x * cellSize, gridStartY + gridHeight),
                                    color = gridColor,
                                    strokeWidth = 0.5f
                                )
                            }
                            for (y in 0..21) {
                                drawLine(
                                    start = Offset(gridStartX, gridStartY + y * cellSize),
                                    end = Offset(gridStartX + gridWidth, gridStartY + y * cellSize),
                                    color = gridColor,
                                    strokeWidth = 0.5f
                                )
                            }
                        }
                        
                        // Draw sprite content
                        if (sprite != null) {
                            // Uses the shared drawSprite, so pixels sit at the same grid positions
                            // and colours as in the single-sprite preview.
                            drawSprite(this, sprite, gridStartX, gridStartY, cellSize)
                        }
                    }
                    
                    // Duration label
                    Text(
                        text = "${animFrame.durationMs}ms",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.Gray
                    )
                }
            }
        }
    }
}

/**
 * Draws each non-negative pixel as an inset square at grid cell (offsetX+x, offsetY+y). Negative
 * values are skipped, so they show whatever is drawn below them.
 */
internal fun drawSprite(
    drawScope: DrawScope,
    sprite: Sprite,
    gridOffsetX: Float,
    gridOffsetY: Float,
    cellSize: Float
) {
    // apply makes drawRect and the other DrawScope members callable on the passed scope, not on an
    // outer receiver.
    drawScope.apply {
        // Draw sprite with padding
        val padding = cellSize * 0.1f
        
        // Rows are iterated by their own length, so ragged pixel arrays are drawn as given. Cells
        // beyond the 25×21 grid are not clipped here.
        for (y in sprite.pixels.indices) {
            for (x in sprite.pixels[y].indices) {
                val pixelValue = sprite.pixels[y][x]
                
                // Only negative values are skipped. Zero is drawn, as black.
                if (pixelValue >= 0) {
                    // Values are scaled against 4096 and clamped to 0..1. For example, 2048 gives
                    // 0.5, and anything at or above 4096 gives 1.
                    val brightness = (pixelValue / 4096f).coerceIn(0f, 1f)
                    // Zero maps to black. Other values are tinted with red at 0.7, green at 0.3
                    // and blue at 1.0 times the brightness, so 2048 gives (0.35, 0.15, 0.5).
                    val color = if (pixelValue == 0) {
                        Color.Black
                    } else {
                        Color(
                            red = brightness * 0.7f,
                            green = brightness * 0.3f,
                            blue = brightness,
                            alpha = 1f
                        )
                    }
                    
                    // The square is inset by 10% of the cell on each side. With cellSize 10,
                    // padding is 1 and the square is 8×8 at cell origin +1, leaving a visible gap
                    // between cells.
                    drawRect(
                        color = color,
                        topLeft = Offset(
                            gridOffsetX + (sprite.offsetX + x) * cellSize + padding,
                            gridOffsetY + (sprite.offsetY + y) * cellSize + padding
                        ),
                        size = Size(
                            cellSize - padding * 2,
                            cellSize - padding * 2
                        )
                    )
                }
            }
        }
    }
}

/**
 * One list row for a sprite. It shows a mini preview and the width×height label only when the
 * sprite is non-null; otherwise it shows the name alone.
 */
@Composable
internal fun SpriteListItem(
    name: String,
    sprite: Sprite?,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // The whole card is clickable. A selected row uses primaryContainer and a bold name; others
    // use surface.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            }
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mini preview
            if (sprite != null) {
                // The 32 dp thumbnail is drawn by MiniSpriteCanvas for this sprite on the same
                // beige background as the large previews.
                Canvas(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color(0xFFF5F5DC), RoundedCornerShape(4.dp))
                        .padding(2.dp),
                    onDraw = MiniSpriteCanvas(sprite)
                )
            }
            
            // The spacer is always present, so names line up at the same indent whether or not a
            // thumbnail is drawn.
            Spacer(modifier = Modifier.width(12.dp))
            
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                
                // The label reads the sprite's own width and height, not the 25×21 grid size.
                if (sprite != null) {
                    Text(
                        text = "${sprite.width}×${sprite.height}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * One list row for an animation. The icon shows the loop flag, and the subtitle gives the frame
 * count and loop mode when the animation is non-null.
 */
@Composable
internal fun AnimationListItem(
    name: String,
    animation: Animation?,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Click and selected styling are the same as SpriteListItem, so both tabs highlight in the
    // same way.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            }
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon
            Icon(
                imageVector = if (animation?.loop == true) Icons.Default.Loop else Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            
            Spacer(modifier = Modifier.width(12.dp))
            
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                
                // A null animation shows the name only. The icon still renders, as PlayArrow,
                // because the loop check treats null as not looping.
                if (animation != null) {
                    Text(
                        text = "${animation.frames.size} frames • ${if (animation.loop) "loops" else "once"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * A thumbnail variant of drawSprite that uses the same colour mapping but ignores the sprite's
 * offsets, adds no inset and does not centre the image.
 */
internal fun drawMiniSprite(drawScope: DrawScope, sprite: Sprite) {
    drawScope.apply {
        // The cell size comes from the width alone. On a square canvas, 21 rows fill 21/25 of the
        // height, leaving a gap at the bottom.
        val cellSize = size.width / 25f
        
        for (y in sprite.pixels.indices) {
            for (x in sprite.pixels[y].indices) {
                val pixelValue = sprite.pixels[y][x]
                
                // The skip and colour rules match drawSprite, so a pixel looks the same in the
                // thumbnail as in the large preview.
                if (pixelValue >= 0) {
                    val brightness = (pixelValue / 4096f).coerceIn(0f, 1f)
                    val color = if (pixelValue == 0) {
                        Color.Black
                    } else {
                        Color(
                            red = brightness * 0.7f,
                            green = brightness * 0.3f,
                            blue = brightness,
                            alpha = 1f
                        )
                    }
                    
                    // Each cell is drawn at full size with no padding, so neighbouring pixels
                    // touch in the thumbnail.
                    drawRect(
                        color = color,
                        topLeft = Offset(x * cellSize, y * cellSize),
                        size = Size(cellSize, cellSize)
                    )
                }
            }
        }
    }
}
