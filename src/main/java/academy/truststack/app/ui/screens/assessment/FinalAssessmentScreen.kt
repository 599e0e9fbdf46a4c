package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.ui.screens.BackTopBar
import academy.truststack.app.data.remote.model.ResultDto
import academy.truststack.app.ui.theme.AccentGreen
import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.ElectricTeal
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusError
import academy.truststack.app.ui.theme.TrustCyan
import academy.truststack.app.ui.theme.TrustNavyDark
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The final assessment: status and eligibility, the timed attempt, the result, or the error.
 */
@Composable
fun FinalAssessmentScreen(
    onBack: () -> Unit,
    viewModel: FinalAssessmentViewModel = viewModel()
) {
    val state by viewModel.uiState.collectAsState()

    Column(modifier = Modifier.fillMaxSize().background(CanvasBase)) {
        BackTopBar("Final Assessment", onBack) {
            val inProgress = state as? AssessmentUiState.InProgress
            if (inProgress != null) {
                val seconds = inProgress.remainingSeconds
                Text(
                    text = "⏱ %02d:%02d".format(seconds / 60, seconds % 60),
                    color = TrustCyan,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
        }

        when (val current = state) {
            AssessmentUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = TrustCyan)
            }
            is AssessmentUiState.StatusLoaded -> StatusContent(current, viewModel::startAssessment)
            is AssessmentUiState.InProgress -> AttemptContent(current, viewModel::selectAnswer, viewModel::submitExam)
            is AssessmentUiState.Completed -> ResultContent(current.result, onBack)
            is AssessmentUiState.Error -> Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = current.message, color = StatusError)
                Spacer(modifier = Modifier.height(12.dp))
                Button(onClick = viewModel::loadStatus) { Text(text = "Retry") }
            }
        }
    }
}

@Composable
private fun StatusContent(state: AssessmentUiState.StatusLoaded, onStart: () -> Unit) {
    val config = state.statusResponse.config
    val eligibility = state.statusResponse.eligibility
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Text(text = "COMPUTER FUNDAMENTALS", fontSize = 11.sp, color = ElectricTeal, fontWeight = FontWeight.Bold)
        Text(
            text = "${config.questionCount} questions · ${config.durationSeconds / 60} min · ${config.maxAttempts} attempts",
            fontSize = 15.sp,
            color = TrustNavyDark
        )
        Text(text = "Assessment window: ${config.status}", fontSize = 13.sp, color = InkSecondary)
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = "Eligibility", fontWeight = FontWeight.Bold, color = TrustNavyDark)
        listOf(
            "Account active" to eligibility.accountActive,
            "Course complete" to eligibility.courseComplete,
            "Certificate of Origin submitted" to eligibility.originSubmitted,
            "Certificate of Origin approved" to eligibility.originApproved,
            "Capstone ready" to eligibility.capstoneReady
        ).forEach { (label, met) ->
            Text(
                text = (if (met) "✓ " else "✗ ") + label,
                color = if (met) AccentGreen else StatusError,
                fontSize = 14.sp
            )
        }
        state.statusResponse.latestResult?.let { latest ->
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "Last result: ${latest.status}" + (latest.score?.let { " · $it%" } ?: "") +
                    (latest.cooldownUntil?.let { " · retry after $it" } ?: ""),
                color = InkSecondary,
                fontSize = 13.sp
            )
        }
        state.error?.let {
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = it, color = StatusError)
        }
        Spacer(modifier = Modifier.height(20.dp))
        Button(
            onClick = onStart,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = state.canStart && !state.isBusyStarting,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = TrustCyan),
            content = { AssessmentReadinessButtonContent(state)(this) }
        )
        if (!state.canStart) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "The assessment opens once you are eligible and the window is open.",
                fontSize = 12.sp,
                color = InkSecondary
            )
        }
    }
}

@Composable
private fun AttemptContent(
    state: AssessmentUiState.InProgress,
    onSelectAnswer: (String, Int) -> Unit,
    onSubmit: () -> Unit
) {
    val questions = state.attempt.questions ?: emptyList()
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Text(
                text = "${state.answers.size} of ${questions.size} answered",
                fontSize = 13.sp,
                color = InkSecondary,
                modifier = Modifier.padding(vertical = 12.dp)
            )
        }
        items(
            count = questions.size,
            contentType = ExamItemContentTypeAtIndex(ExamItemNullContentType, questions)
        ) { index ->
            ExamItemContent(questions, state, onSelectAnswer)(this, index)
        }
        state.error?.let { message ->
            item { Text(text = message, color = StatusError, modifier = Modifier.padding(top = 12.dp)) }
        }
        item { SubmitButtonItem(state, questions, onSubmit)(this) }
    }
}

@Composable
private fun ResultContent(result: ResultDto, onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = if (result.passed == true) "Assessment passed" else "Assessment not passed",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = if (result.passed == true) AccentGreen else StatusError
        )
        result.score?.let { Text(text = "Score: $it%", fontSize = 18.sp, color = TrustNavyDark) }
        Text(text = "Status: ${result.status}", color = InkSecondary)
        result.cooldownUntil?.let { Text(text = "Next attempt after $it", color = InkSecondary) }
        Spacer(modifier = Modifier.height(20.dp))
        OutlinedButton(onClick = onBack) { Text(text = "Back") }
    }
}
