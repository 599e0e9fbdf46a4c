/*
 * Adds the submit button as a lazy-list item, with 16 dp of space above and 32 dp below. The
 * button is enabled only while no submit is running and the number of answers equals the number of
 * questions. Its label comes from SubmitButtonContent built from the same state, and each click
 * calls onSubmit.
 */
package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.QuestionDto
import academy.truststack.app.ui.theme.AccentGreen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmitButtonItem(
    private val state: AssessmentUiState.InProgress,
    private val questions: List<QuestionDto>,
    private val onSubmit: () -> Unit
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        // Submitting is only possible once every question has an answer
        val enabled = !state.isSubmitting && state.answers.size == questions.size

        // While a submit is running the button is disabled and its content shows the spinner, so
        // further clicks cannot reach onSubmit.
        Button(
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = enabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AccentGreen
            ),
            content = { SubmitButtonContent(state)(this) }
        )
        // This bottom space keeps the button clear of the end of the list.
        Spacer(modifier = Modifier.height(32.dp))
    }
}
