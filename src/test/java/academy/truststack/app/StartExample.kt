/*
 * Launches the app the way Android starts it, signs in against the stub server and captures three
 * screens, each saved as a PNG and listed with its texts on standard output. show waits for idle,
 * copies the window into a bitmap with PixelCopy, writes the file and then walks the semantics
 * tree through texts. Native graphics mode makes Robolectric draw real pixels for the copy.
 */
package academy.truststack.app

import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.stub.TrustStackStubServer
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the app as Android starts it, against the stub server. Not run by `mvn test` (the name
 * is no test class name); run it with
 * `mvn -o test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false`.
 * It saves target/screenshots/start-*.png and prints the texts on each screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartExample {
    private val stub = TrustStackStubServer.start().also { TrustStackNetwork.baseUrl = it.baseUrl }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = stub.stop()

    @Test
    fun start() {
        compose.waitForText("Sign in to App")
        show("start-login")
        compose.signIn("learner@example.test", "TSA-2026-000111")
        // Resume only appears once the signed-in home screen has loaded.
        compose.waitForText("Resume")
        show("start-home")
        // Matching both the text and a click action picks the bottom-bar tab.
        compose.onNode(hasText("Courses") and hasClickAction()).performClick()
        compose.waitForText("My Enrolled Courses")
        show("start-courses")
    }

    private fun show(name: String) {
        compose.waitForIdle()
        val window = compose.activity.window
        // The bitmap has the decor view's size, so the whole window is captured.
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var result: Int? = null
        compose.runOnIdle { PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper())) }
        // PixelCopy reports through its callback on the main looper, so a non-null result means
        // the copy has finished.
        compose.waitUntil(5_000) { result != null }
        // Parent directories are created first, so the first run also works in a fresh target
        // folder.
        val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $file")
        // The unmerged tree keeps each text on its own node, so merged parents do not repeat their
        // children's texts.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    /**
     * Collects a node's texts, then its editable text in brackets, then its children's texts depth
     * first, so the printed order follows the tree.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            node.children.flatMap { texts(it) }
}
