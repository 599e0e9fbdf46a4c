package academy.truststack.app

import academy.truststack.app.ui.theme.TrustStackAcademyTheme
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TrustStackAcademyTheme {
                // Surface fills the whole window and paints the theme's surface colour, so
                // SplashScreen draws over that colour.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    SplashScreen()
                }
            }
        }
    }
}
