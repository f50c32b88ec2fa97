package ar.com.tellavia.antenas

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: AntenaActivity with a simulated location and compass; prints the screen's texts and saves target/pantalla.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @Test
    fun arrancar() {
        val v = iniciar().window.decorView
        println(textos(v).joinToString("\n"))
        // The bitmap matches the decor view's size; NATIVE graphics mode makes drawing produce
        // real pixels.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // The target directory must exist. PNG is lossless, so the quality 100 is ignored.
        File("target/pantalla.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
