package academy.truststack.app.ui

import academy.truststack.app.data.model.DiscussionPost

/** The roundtable threads a learner finds before posting: one facilitator welcome per course, keyed by slug. */
fun defaultDiscussions(): Map<String, List<DiscussionPost>> =
    listOf("iso-27001", "computer-fundamentals", "cdpo", "soc-analyst").associateWith { slug ->
        listOf(
            DiscussionPost(
                id = "welcome-$slug",
                author = "TrustStack Facilitator",
                timestamp = "Pinned",
                body = "Welcome to the roundtable. Share how this module applies at your workplace.",
            )
        )
    }
