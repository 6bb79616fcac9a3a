package app.provider

import androidx.navigation.ui.AppBarConfiguration

class BooleanProviderAdapter(private val provider: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    /**
     * Calls the provider on every call to onNavigateUp(), so the result is never cached.
     */
    override fun onNavigateUp(): Boolean {
        return provider()
    }
}
