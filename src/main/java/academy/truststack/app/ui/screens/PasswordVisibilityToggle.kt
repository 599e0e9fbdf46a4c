/*
 * Returns a composable lambda for an icon button that flips the caller's Boolean state on each
 * click.
 */
package academy.truststack.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The caller owns the state, and the button only toggles it, so a field that masks its text must
 * read the same instance.
 */
fun passwordVisibilityControl(showPassword: MutableState<Boolean>): @Composable () -> Unit = {
        IconButton(onClick = { showPassword.value = !showPassword.value }, modifier = Modifier.size(34.dp)) {
            // The icon shows what a click would do: the crossed-out eye appears while the password
            // is visible. The content description stays the same in both states.
            Icon(
                imageVector = if (showPassword.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                contentDescription = "Toggle passcode visibility",
                modifier = Modifier.size(18.dp),
                tint = DarkMutedText
            )
        }
}
