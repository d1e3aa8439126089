package com.symedex.agent.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Icons and labels of the bottom navigation's tabs; the label names each tab. */
@Composable
fun triageIcon() = Icon(Icons.AutoMirrored.Filled.List, contentDescription = null)

@Composable
fun triageLabel() = Text("Разбор")

@Composable
fun statusIcon() = Icon(Icons.Filled.Info, contentDescription = null)

@Composable
fun statusLabel() = Text("Статус")
