/*
 * Shows the triage list of incoming calls and forwards every user action to TriageViewModel. It
 * collects the view model's state, refreshes once on first composition, and draws one card per
 * call whose content depends on its triage status. Pending cards let the user choose or type a
 * topic, record audio and mark the call as an offer or not; decided cards show a read-only
 * summary. A recording request passes through a RECORD_AUDIO check, where the call id waits in
 * remembered state until the permission result arrives. The screen itself keeps only that waiting
 * id and each pending card's topic text.
 */
package com.symedex.agent.ui.triage

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.symedex.agent.data.db.TriageStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Topic presets offered as chips. OfferEditor takes only the first three, so reordering this list
 * changes which presets appear.
 */
private val TOPIC_SUGGESTIONS = listOf(
    "пластиковые окна",
    "кухни",
    "натяжные потолки",
    "недвижимость",
    "автострахование",
    "юруслуги",
)

/**
 * The pattern gives day, abbreviated month name and 24-hour time, for example "5 Mar, 14:07" in an
 * English locale. The locale is read once, when this file's top-level values are initialized.
 */
private val TIME_FORMAT = SimpleDateFormat("d MMM, HH:mm", Locale.getDefault())

@Composable
fun TriageScreen(
    viewModel: TriageViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. The
    // fields read below are syncing, message, items, loading and recordingCallLogId.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Load once when the screen enters composition; the button below refreshes on demand.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Holds the call whose recording is waiting on the permission dialog. It is null when no
    // request is outstanding.
    var pendingRecordCallId by remember { mutableStateOf<Long?>(null) }
    val audioPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        val callId = pendingRecordCallId
        // The id is cleared before acting, so a later result cannot start a stale call. On denial
        // nothing else happens.
        pendingRecordCallId = null
        if (granted && callId != null) viewModel.startRecording(callId)
    }

    /**
     * Checks RECORD_AUDIO before starting a capture; if it's not granted, parks the call id and
     * launches the permission dialog instead. The launcher's own callback starts recording on
     * grant, so this only needs to handle the already-granted fast path and the ask step.
     */
    fun requestRecord(callLogId: Long) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) {
            viewModel.startRecording(callLogId)
        } else {
            // The id must be stored before launching, because the launcher callback reads it when
            // the result arrives.
            pendingRecordCallId = callLogId
            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Разбор входящих", style = MaterialTheme.typography.headlineSmall)
            // The button is disabled while a sync runs, so taps cannot start overlapping syncs.
            // During a sync a small spinner sits beside the label inside the button.
            Button(onClick = viewModel::sync, enabled = !state.syncing) {
                if (state.syncing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp).padding(end = 4.dp),
                        strokeWidth = 2.dp,
                    )
                }
                Text("Обновить")
            }
        }

        state.message?.let {
            Text(
                it,
                modifier = Modifier.padding(vertical = 8.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The empty-state hint is held back while loading, so it does not appear before the first
        // refresh returns.
        if (state.items.isEmpty() && !state.loading) {
            Text(
                "Неизвестных входящих нет. Нажмите «Обновить», чтобы свериться с журналом.",
                modifier = Modifier.padding(top = 24.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keying by callLogId keeps each card's saved topic attached to its own call when
            // items move or disappear. Ids must be unique in the list, because Compose rejects
            // duplicate keys.
            items(state.items, key = { it.callLogId }) { item ->
                TriageItemCard(
                    item = item,
                    isRecording = state.recordingCallLogId == item.callLogId,
                    onMarkNotOffer = { viewModel.markNotOffer(item.callLogId) },
                    onMarkOffer = { topic -> viewModel.markOffer(item.callLogId, topic) },
                    onStartRecording = { requestRecord(item.callLogId) },
                    onStopRecording = { viewModel.stopRecording() },
                )
            }
        }
    }
}

@Composable
private fun TriageItemCard(
    item: TriageViewModel.Item,
    isRecording: Boolean,
    onMarkNotOffer: () -> Unit,
    onMarkOffer: (String) -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null phone number means the caller's number is unavailable, so a hidden-number
            // label is shown instead.
            Text(item.phone ?: "Скрытый номер", style = MaterialTheme.typography.titleMedium)
            Text(formatCallTime(item.callAtMillis), style = MaterialTheme.typography.bodySmall)

            // Only PENDING cards can be edited. OFFER and NOT_OFFER cards render fixed summaries.
            when (item.status) {
                TriageStatus.PENDING -> {
                    OfferEditor(
                        isRecording = isRecording,
                        onMarkNotOffer = onMarkNotOffer,
                        onMarkOffer = onMarkOffer,
                        onStartRecording = onStartRecording,
                        onStopRecording = onStopRecording,
                    )
                }
                TriageStatus.OFFER -> {
                    DecidedOffer(item)
                }
                TriageStatus.NOT_OFFER -> {
                    Text("Отмечено «не предложение»", style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@Composable
private fun OfferEditor(
    isRecording: Boolean,
    onMarkNotOffer: () -> Unit,
    onMarkOffer: (String) -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
) {
    // The topic starts empty, which keeps the Offer button disabled. It is saved per card, so
    // typed text survives scrolling the card away and configuration changes.
    var topic by rememberSaveable { mutableStateOf("") }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The selected state compares the text itself. Typing exactly a preset highlights its
        // chip, and any edit clears the highlight.
        TOPIC_SUGGESTIONS.take(3).forEach { suggestion ->
            FilterChip(
                selected = topic == suggestion,
                onClick = { topic = suggestion },
                label = { Text(suggestion, overflow = TextOverflow.Ellipsis, maxLines = 1) },
            )
        }
    }

    OutlinedTextField(
        value = topic,
        onValueChange = { topic = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Тема") },
        singleLine = true,
    )

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Only one of the two buttons is shown, depending on whether this card's call is the one
        // being recorded.
        if (isRecording) {
            OutlinedButton(onClick = onStopRecording) { Text("Остановить запись") }
        } else {
            OutlinedButton(onClick = onStartRecording) { Text("Записать") }
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        TextButton(onClick = onMarkNotOffer) { Text("Не предложение") }
        // The button is enabled once the topic has any non-whitespace character. The text is
        // passed untrimmed, so " кухни " arrives with its spaces.
        Button(
            onClick = { onMarkOffer(topic) },
            enabled = topic.isNotBlank(),
        ) { Text("Предложение") }
    }
}

@Composable
private fun DecidedOffer(item: TriageViewModel.Item) {
    // A null topicLabel leaves nothing after the colon.
    Text("Предложение: ${item.topicLabel ?: ""}", style = MaterialTheme.typography.bodyMedium)
    if (item.hasVoiceNote) {
        Text("🎤 Голосовая заметка приложена", style = MaterialTheme.typography.bodySmall)
    }
    // The synced flag chooses both the wording and the color: primary once the call has been sent,
    // onSurfaceVariant while it is still waiting.
    Text(
        if (item.synced) "Статус: отправлено на сервер" else "Статус: ожидает отправки",
        color = if (item.synced) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The value is treated as epoch milliseconds and formatted in the device's default time zone.
 */
private fun formatCallTime(millis: Long): String = TIME_FORMAT.format(Date(millis))
