/*
 * The body of one newsletter subscriber card: the email, then where and when they subscribed.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.AdminNewsletterRecord
import academy.truststack.app.ui.theme.InkMuted
import academy.truststack.app.ui.theme.InkPrimary
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AdminNewsletterContent(subscriber: AdminNewsletterRecord) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text(subscriber.email, color = InkPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(
            listOf(subscriber.source, subscriber.date).filter { it.isNotBlank() }.joinToString(" · "),
            color = InkMuted,
            fontSize = 12.sp,
        )
    }
}
