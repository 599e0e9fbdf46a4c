/*
 * Binds one workspace to an open callback, so calling the object with no arguments opens it.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.FounderWorkspaceItem

class WorkspaceOpenClick(
    private val onOpenWorkspace: (FounderWorkspaceItem) -> Unit,
    private val workspace: FounderWorkspaceItem,
) {
    operator fun invoke() {
        onOpenWorkspace(workspace)
    }
}
