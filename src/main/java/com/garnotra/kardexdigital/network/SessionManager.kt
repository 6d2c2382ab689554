package com.garnotra.kardexdigital.network

/**
 * Holds the session token that the server hands out at login.
 */
object SessionManager {
    private var token: String? = null

    fun setToken(token: String?) {
        this.token = token
    }
}
