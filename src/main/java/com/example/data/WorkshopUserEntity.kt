package com.example.data

/**
 * Role and status are plain strings and are not checked here.
 */
data class WorkshopUserEntity(
    val uid: String,
    val name: String,
    val email: String,
    val role: String, // "ADMIN" or "WORKER"
    val status: String // e.g. "APPROVED"
)
