package app.provider

import c1.d_2

class BooleanProviderAdapter(private val provider: () -> Boolean) : d_2.c_2 {
    /**
     * Calls the provider on every call to a(), so the result is never cached.
     */
    override fun a(): Boolean {
        return provider()
    }
}
