/*
 * A learner profile read by Gson; displayName and enrolledOn map to snake_case JSON keys through
 * SerializedName.
 */
package academy.truststack.app.data.model

import com.google.gson.annotations.SerializedName

data class LearnerProfile(
    val id: String = "",
    @SerializedName("display_name")
    val displayName: String = "TrustStack Learner",
    val email: String = "",
    val tracks: String = "",
    val status: String = "Active Learner",
    @SerializedName("enrolled_on")
    val enrolledOn: String = ""
)
