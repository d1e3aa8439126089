/*
 * Defines the two fixed values TRIAGE and STATUS as a closed set.
 */
package com.symedex.agent.ui

enum class Tab { TRIAGE, STATUS }
