// Stand-in for Cashfree PG's CFTheme (colours of the checkout screen).
package com.cashfree.pg.core.api

class CFTheme private constructor(val colors: Map<String, String>) {
    class CFThemeBuilder {
        private val colors = mutableMapOf<String, String>()

        fun setNavigationBarBackgroundColor(color: String) = apply { colors["navigationBarBackground"] = color }
        fun setNavigationBarTextColor(color: String) = apply { colors["navigationBarText"] = color }
        fun setButtonBackgroundColor(color: String) = apply { colors["buttonBackground"] = color }
        fun setButtonTextColor(color: String) = apply { colors["buttonText"] = color }
        fun setPrimaryTextColor(color: String) = apply { colors["primaryText"] = color }
        fun setSecondaryTextColor(color: String) = apply { colors["secondaryText"] = color }
        fun build() = CFTheme(colors.toMap())
    }
}
