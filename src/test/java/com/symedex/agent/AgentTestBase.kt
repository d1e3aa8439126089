/*
 * Sets up Robolectric app tests. Each test gets an in-memory calls table behind a call-log
 * provider, a contact set behind a contacts provider, a test WorkManager, and a MockWebServer. The
 * server records every request and answers from answers keyed by "METHOD path". Subclasses add
 * calls with addCall, add numbers to contacts, and override answers before acting. They then check
 * requests, requestsTo or the UI through waitForText. The providers are created by Robolectric
 * rather than by the test, so they reach the test data through the companion object's calls and
 * contacts.
 */
package com.symedex.agent

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.WorkManagerTestInitHelper
import com.symedex.agent.data.net.EncryptedAgentProfileStore
import com.symedex.agent.data.net.EncryptedAuthTokenStore
import com.symedex.agent.di.AgentGraph
import com.symedex.agent.stubs.AndroidKeyStoreStandIn
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device's part for a run: the keystore stand-in, WorkManager, a call log and contacts that the
 * test fills, and a server on the manifest's base URL (127.0.0.1:8080) answering [answers].
 */
@RunWith(AndroidJUnit4::class)
abstract class AgentTestBase {
    /**
     * The rule starts with no content. The activity opened by launch supplies the composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val context: android.app.Application = ApplicationProvider.getApplicationContext()
    val server = MockWebServer()
    /**
     * A copy-on-write list is used because the dispatcher appends on the server's thread while the
     * test reads on its own.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    /** Answers by "METHOD path"; the defaults are a server that accepts everything. */
    val answers = mutableMapOf(
        "POST /api/auth/agent-activate" to json("""{"agentId":"agent-7","deviceToken":"tok-1"}"""),
        "GET /api/agent/tasks" to json("""{"tasks":[{"enrollmentId":"e1","seedFromPhone":"8 (999) 000-11-22"}]}"""),
        "POST /api/agent/seed-events" to json("""{"openedEnrollments":1}"""),
        "POST /api/agent/signals" to json("""{"signalId":"s1","voiceNoteUploadUrl":"http://127.0.0.1:8080/upload/s1?sig=x"}"""),
        "PUT /upload/s1?sig=x" to MockResponse(),
    )

    @Before
    fun setUpDevice() {
        AndroidKeyStoreStandIn.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Each test gets a new in-memory database. Its column names match the CallLog.Calls
        // columns, so the app's projection, selection and sort run unchanged against it.
        calls = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER)")
        }
        // contacts lives in the companion object and outlives a test, so it is emptied here.
        contacts.clear()
        // The providers are registered under the platform authorities, so the app's content
        // resolver queries reach them.
        Robolectric.setupContentProvider(FakeCallLog::class.java, CallLog.AUTHORITY)
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        // Every request is recorded before it is answered. A key missing from answers gets a 404.
        // The recorded path includes the query string, which is why the upload key ends in ?sig=x.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return answers["${request.method} ${request.path}"] ?: MockResponse().setResponseCode(404)
            }
        }
        // The fixed port matches the base URL that the existing comment names, and the default
        // signal answer's upload URL points back to this server.
        server.start(InetAddress.getByName("127.0.0.1"), 8080)
    }

    @After
    fun tearDownDevice() {
        // Shutting down frees port 8080 for the next test's start.
        server.shutdown()
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    /**
     * Sets a JSON content type and the given body on a new response.
     */
    fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /**
     * The path is compared exactly, query string included.
     */
    fun requestsTo(path: String) = requests.filter { it.path == path }

    /**
     * Values follow the table's column order: id, number, date, type. The type defaults to
     * incoming.
     */
    fun addCall(id: Long, number: String?, dateMillis: Long, type: Int = CallLog.Calls.INCOMING_TYPE) =
        calls.execSQL("INSERT INTO calls VALUES (?, ?, ?, ?)", arrayOf<Any?>(id, number, dateMillis, type))

    /** An agent activated earlier: what a successful activation stores. */
    fun storeActivation() {
        // These match the default activation answer: token tok-1 and agent id agent-7.
        EncryptedAuthTokenStore(context).saveToken("tok-1")
        EncryptedAgentProfileStore(context).apply { saveTrapPhone("+79161234567"); saveAgentId("agent-7") }
    }

    /**
     * This returns the graph that AgentGraph.get caches for this application context.
     */
    fun graph() = AgentGraph.get(context)

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Polls the semantics tree for up to 10 seconds until a node with the text exists.
     */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    companion object {
        /**
         * Set in setUpDevice before any provider query runs.
         */
        lateinit var calls: SQLiteDatabase
        val contacts = mutableSetOf<String>()
    }

    /** The system call log: runs the app's query on a table of calls. */
    class FakeCallLog : ReadOnlyProvider() {
        /**
         * The app's projection, selection, arguments and sort pass straight to SQLite, and the URI
         * is not used.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            calls.query("calls", projection, selection, args, null, null, sort)
    }

    /** The system contacts: a phone lookup finds the numbers in [contacts]. */
    class FakeContacts : ReadOnlyProvider() {
        /**
         * Returns one row when the URI's last path segment is exactly one of the strings in
         * contacts, and an empty cursor otherwise.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.PhoneLookup._ID)).apply {
                if (uri.lastPathSegment in contacts) addRow(arrayOf(1L))
            }
    }

    /**
     * onCreate returns true so the provider starts. The write methods change nothing and report
     * null or zero.
     */
    abstract class ReadOnlyProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
