/*
 * Launches MainActivity, waits for its first screen and prints the text of every text node visible
 * within the window. Under native graphics it also draws the window's decor view into a bitmap and
 * saves it as a PNG.
 */
package cz.talrotro.paylog

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): MainActivity under Robolectric; prints the first screen's texts and, with
 * -Drobolectric.graphicsMode=NATIVE (x86_64), writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntilAtLeastOneExists(hasText("Tento měsíc"), 10_000)
        rule.waitForIdle()
        val root = rule.activity.window.decorView
        // Nodes that start left of the root or below the window's bottom edge are skipped, and a
        // node's several text entries are joined with spaces.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .filter { it.boundsInRoot.left >= 0 && it.boundsInRoot.top < root.height }
            .forEach { n -> println(n.config[SemanticsProperties.Text].joinToString(" ")) }
        // Drawing the bitmap needs native graphics; in any other mode only the texts are printed.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("target/start.png")
        }
    }
}
