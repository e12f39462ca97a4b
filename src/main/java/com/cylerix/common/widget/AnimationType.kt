package com.cylerix.common.widget

/**
 * Selects the animation set for a successful or a failed operation.
 */
enum class AnimationType {
    SUCCESSFUL, // Animations set for successful operations
    FAILED // Animations set for failed operations
}
