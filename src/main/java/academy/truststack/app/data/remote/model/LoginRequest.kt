package academy.truststack.app.data.remote.model

// DTOs

data class LoginRequest(
    val email: String,
    val passcode: String
)
