/*
 * Checks GlyphMatrixManager against GlyphService installed in the Robolectric application.
 * connect() registers a callback and runs the main looper until the service reports connected.
 * Frames built with GlyphMatrixFrame.Builder are then sent, and the 625-value (25×25) arrays the
 * service received are inspected. They are read either as a text picture or at index y*25+x. The
 * tests also check that calls before connection throw, and that marquee frames shift.
 */
package com.taltato.ketchum

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.taltato.thirdparty.GlyphService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlyphMatrixManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val phone = GlyphService.install(app)
    private val manager = GlyphMatrixManager.getInstance(app)

    private fun connect() {
        var connected = false
        manager.init(object : GlyphMatrixManager.Callback {
            override fun onServiceConnected(componentName: ComponentName) {
                // Only a connection reported for GlyphService.COMPONENT counts.
                connected = componentName == GlyphService.COMPONENT
            }

            override fun onServiceDisconnected(componentName: ComponentName) {}
        })
        // Runs the queued binding, so onServiceConnected fires before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(connected)
    }

    @Test
    fun aFrameOfAnImageUnderATextReachesTheService() {
        connect()
        // Registration for this device must succeed before frames are sent.
        assertTrue(manager.register(Glyph.DEVICE_23112))
        val image = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888)
        // Columns 2 to 5 of rows 2 to 4 are white, which gives the "####" block in the picture's
        // rows 2 to 4.
        for (y in 2..4) for (x in 2..5) image.setPixel(x, y, Color.WHITE)
        val frame = GlyphMatrixFrame.Builder()
            .addLow(GlyphMatrixObject.Builder().setImageSource(image).build())
            .addTop(GlyphMatrixObject.Builder().setText("HI").setPosition(9, 14).setBrightness(128).build())
            .build(app)

        manager.setMatrixFrame(frame)

        // The image at full brightness (#), the text at 128/255 of it (+: 2055)
        val picture = """
            .........................
            .........................
            ..####...................
            ..####...................
            ..####...................
            .........................
            .........................
            .........................
            .........................
            .........................
            .........................
            .........................
            .........................
            .........................
            .........................
            .........+..+.+++........
            .........+..+..+.........
            .........++++..+.........
            .........+..+..+.........
            .........+..+.+++........
            .........................
            .........................
            .........................
            .........................
            .........................
        """.trimIndent()
        assertEquals(picture, phone.asText())
        // Index 15*25+9 = 384 is the H's first lit dot, one row below the row 14 passed to
        // setPosition.
        assertEquals(2055, phone.frame!![15 * 25 + 9])
    }

    @Test
    fun drawingBeforeTheServiceConnectsThrowsAndAppFramesAndCloseReachIt() {
        // Before connect(), both setMatrixFrame and closeAppMatrix throw GlyphException.
        assertThrows(GlyphException::class.java) { manager.setMatrixFrame(IntArray(625)) }
        assertThrows(GlyphException::class.java) { manager.closeAppMatrix() }
        connect()
        // Lights only the last cell, row 24 and column 24, at 4095.
        val dots = IntArray(625).also { it[624] = 4095 }

        manager.setAppMatrixFrame(GlyphMatrixFrame.Builder().addMid(dots).build(app))
        // An app frame arrives in the service's appFrame, apart from frame.
        assertEquals(4095, phone.appFrame!![624])
        manager.closeAppMatrix()
        // Closing the app matrix leaves the service with no app frame.
        assertNull(phone.appFrame)
    }

    @Test
    fun marqueeTextMovesOneColumnLeftOnEachTick() {
        val frames = mutableListOf<IntArray>()
        val text = GlyphMatrixObject.Builder().setText("NORDAVIK", GlyphMatrixObject.TYPE_MARQUEE_AUTO).build()
        val marquee = GlyphMatrixFrame.Builder().addTop(text)
            .buildWithMarquee(app, Handler(Looper.getMainLooper()), 100, 1) { frames.add(it) }
        // Renders once before the marquee starts, giving the frame the first tick is compared
        // with.
        val first = marquee.render()

        marquee.startMarquee()
        // 200 ms of looper time must yield exactly two frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        assertEquals(2, frames.size)
        for ((before, after) in listOf(first to frames[0], frames[0] to frames[1])) {
            // Consecutive frames must differ, so a frame that never changes cannot pass the shift
            // check.
            assertNotEquals(before.toList(), after.toList())
            // Each dot in columns 0 to 23 must equal its right neighbour in the previous frame.
            // Column 24 is left unchecked.
            for (y in 0 until 25) for (x in 0 until 24) assertEquals(before[y * 25 + x + 1], after[y * 25 + x])
        }
    }
}
