/*
 * Returns a composable lambda that shows the message as centered, full-width, pale red text in a
 * small bold style derived from the theme's bodyMedium.
 */
package academy.truststack.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The style is read from MaterialTheme when the lambda runs, so its base comes from whichever
 * theme surrounds the call site.
 */
fun errorMessageCard(message: String): @Composable () -> Unit = {
    val errorTextStyle = MaterialTheme.typography.bodyMedium.copy(
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 16.sp
    )

    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        color = Color(0xFFFCA5A5),
        textAlign = TextAlign.Center,
        style = errorTextStyle
    )
}
