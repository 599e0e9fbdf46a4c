/*
 * Draws one multiple-choice question as a white card: a small position label, the question text,
 * then one row per option. The card keeps no selection of its own. The caller passes selectedIndex
 * and receives the tapped option's index through onSelect, so the choice lasts only as long as the
 * caller keeps it. A null selectedIndex leaves every option unselected.
 */
package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.QuestionDto
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.TrustCyan
import academy.truststack.app.ui.theme.TrustNavyDark
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One exam question with its options; tapping an option reports its index to onSelect.
 */
@Composable
internal fun QuestionCard(
    question: QuestionDto,
    selectedIndex: Int?,
    onSelect: (Int) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The position is shown exactly as it comes in the question data, with no offset added
            // here.
            Text(
                text = "QUESTION ${question.position}",
                fontSize = 11.sp,
                color = InkSecondary,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = question.question,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = TrustNavyDark
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Each option's place in the options list is the index onSelect receives, so an answer
            // index always refers to this list's order. An empty list draws only the label and the
            // question.
            question.options.forEachIndexed { index, option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(selected = selectedIndex == index, onClick = { onSelect(index) })
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so the radio button is not a second tap target. It only
                    // mirrors the row's selected state and takes the accent colour when selected.
                    RadioButton(
                        selected = selectedIndex == index,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(selectedColor = TrustCyan)
                    )
                    Text(text = option, fontSize = 14.sp, color = TrustNavyDark)
                }
            }
        }
    }
}
