/*
 * Turns the workshop's customers, fabrication records and users into JSON snapshots, publishes
 * them to an ntfy topic, and reads the newest snapshot back from that topic. Snapshots too long to
 * send inline are first uploaded to a bytebin paste service, and only the returned key travels
 * over ntfy. buildStateJsonObject and parseCloudOrBackupJson form the serialize and parse pair.
 * pushStateToCloud wraps the built object with an updatedAt stamp. pullStateFromCloud polls the
 * topic, chooses the last qualifying event, and hands its inline or fetched JSON to the parser.
 * All network calls block on OkHttp, so both suspend functions move onto Dispatchers.IO.
 */
package com.example.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * pasteServiceUrl must end with a slash. Both "post" and a paste key are appended to it directly,
 * so the default base yields BYTEBIN_POST_URL for uploads and base-plus-key for downloads.
 */
class CloudflareBackendSync(private val pasteServiceUrl: String = BYTEBIN_GET_BASE) {

    companion object {
        const val NTFY_TOPIC_URL = "https://ntfy.sh/sample_workshop_live_v3"
        const val DEFAULT_LIVE_CLOUD_URL = NTFY_TOPIC_URL
        
        const val BYTEBIN_POST_URL = "https://bytebin.lucko.me/post"
        const val BYTEBIN_GET_BASE = "https://bytebin.lucko.me/"
    }

    /**
     * One shared client serves the bytebin upload, the ntfy publish, the ntfy poll and the bytebin
     * download. Each call gives up after 6 seconds of connecting, reading or writing, and the
     * callers below turn that failure into a null or a skipped step.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .writeTimeout(6, TimeUnit.SECONDS)
        .build()

    /**
     * Every request body is sent as UTF-8 plain text, even though it holds JSON.
     */
    private val textMediaType = "text/plain; charset=utf-8".toMediaType()

    /**
     * Builds the bare state object with keys customers, records, users, activeUserUid and
     * optionally lastNotification. parseCloudOrBackupJson can read this object either on its own
     * or nested under "state".
     */
    fun buildStateJsonObject(
        customers: List<CustomerEntity>,
        records: List<FabricationRecordEntity>,
        users: List<WorkshopUserEntity>,
        activeUserUid: String,
        lastNotification: OrderCompletionNotification? = null
    ): JSONObject {
        val stateObj = JSONObject()
        
        val custArr = JSONArray()
        // Customers are written in ascending orderIndex order, so the parser receives them already
        // in display order.
        customers.sortedBy { it.orderIndex }.forEach { c ->
            val cObj = JSONObject()
            cObj.put("id", c.id)
            cObj.put("name", c.name)
            cObj.put("orderIndex", c.orderIndex)
            cObj.put("phone", c.phone)
            cObj.put("notes", c.notes)
            custArr.put(cObj)
        }
        stateObj.put("customers", custArr)

        val recArr = JSONArray()
        // Records go out newest first, ordered by createdAt descending. Users are written in the
        // order the caller passed them.
        records.sortedByDescending { it.createdAt }.forEach { r ->
            val rObj = JSONObject()
            rObj.put("id", r.id)
            rObj.put("customerId", r.customerId)
            rObj.put("customerName", r.customerName)
            rObj.put("date", r.date)
            rObj.put("time", r.time)
            rObj.put("itemName", r.itemName)
            rObj.put("gauge", r.gauge)
            // A blank itemsJson becomes an empty array. Any other value must be JSON array text,
            // or the JSONArray constructor throws out of this method.
            rObj.put("items", JSONArray(r.itemsJson.ifBlank { "[]" }))
            rObj.put("totalPieces", r.totalPieces)
            rObj.put("totalWeight", r.totalWeight)
            rObj.put("ratePerKg", r.ratePerKg)
            rObj.put("paymentStatus", r.paymentStatus)
            rObj.put("orderStatus", r.orderStatus)
            rObj.put("notes", r.notes)
            rObj.put("createdBy", r.createdBy)
            rObj.put("createdAt", r.createdAt)
            recArr.put(rObj)
        }
        stateObj.put("records", recArr)

        val userArr = JSONArray()
        users.forEach { u ->
            val uObj = JSONObject()
            uObj.put("uid", u.uid)
            uObj.put("name", u.name)
            uObj.put("email", u.email)
            uObj.put("role", u.role)
            uObj.put("status", u.status)
            userArr.put(uObj)
        }
        stateObj.put("users", userArr)
        stateObj.put("activeUserUid", activeUserUid)

        // The key is omitted entirely when there is no notification, so readers must treat its
        // absence as "no notification".
        if (lastNotification != null) {
            val notifObj = JSONObject()
            notifObj.put("id", lastNotification.id)
            notifObj.put("customerName", lastNotification.customerName)
            notifObj.put("message", lastNotification.message)
            notifObj.put("details", lastNotification.details)
            notifObj.put("timestamp", lastNotification.timestamp)
            stateObj.put("lastNotification", notifObj)
        }

        return stateObj
    }

    /**
     * Accepts either a wrapper of the form {updatedAt, state:{...}} or a bare state object. Any
     * exception, such as malformed JSON or an array element that is not an object, makes the whole
     * parse return null rather than a partial result.
     */
    fun parseCloudOrBackupJson(rawJson: String, eventId: String = ""): ParsedCloudState? {
        try {
            val root = JSONObject(rawJson)
            // A missing updatedAt falls back to the time of parsing, so a bare state object always
            // reads as current.
            val updatedAt = root.optLong("updatedAt", System.currentTimeMillis())
            
            // When there is no "state" key, the root itself is treated as the state. This is how a
            // bare buildStateJsonObject result is read.
            val stateObj = root.optJSONObject("state") ?: root

            val custArr = stateObj.optJSONArray("customers")
            val customers = mutableListOf<CustomerEntity>()
            if (custArr != null) {
                for (i in 0 until custArr.length()) {
                    val obj = custArr.getJSONObject(i)
                    customers.add(CustomerEntity(
                        id = obj.optString("id", "cust_${i + 1}"),
                        name = obj.optString("name", ""),
                        orderIndex = obj.optInt("orderIndex", i + 1),
                        phone = obj.optString("phone", ""),
                        notes = obj.optString("notes", "")
                    ))
                }
            } else {
                // Defaults replace customers only when the array is absent. An empty array stays
                // empty.
                customers.addAll(WorkshopDefaults.DEFAULT_CUSTOMERS)
            }
            // Entries missing orderIndex get their 1-based position. For example, the third entry
            // gets 3 before the sort.
            if (customers.size > 1) customers.sortBy { it.orderIndex }

            val recArr = stateObj.optJSONArray("records")
            val records = mutableListOf<FabricationRecordEntity>()
            if (recArr != null) {
                for (i in 0 until recArr.length()) {
                    val obj = recArr.getJSONObject(i)
                    val itemsArr = obj.optJSONArray("items")
                    val itemsList = mutableListOf<SizeItem>()
                    // Item ids are regenerated from their position as item_0, item_1, and so on.
                    // Any ids in the incoming JSON are ignored.
                    if (itemsArr != null && itemsArr.length() > 0) {
                        for (j in 0 until itemsArr.length()) {
                            val itObj = itemsArr.getJSONObject(j)
                            itemsList.add(SizeItem(
                                id = "item_$j",
                                length = itObj.optDouble("length", 0.0),
                                width = itObj.optDouble("width", 0.0),
                                quantity = itObj.optInt("quantity", 1)
                            ))
                        }
                    } else {
                        // When there is no items array, a record-level length, width and quantity
                        // are tried instead. An item is created only when both dimensions are
                        // positive, otherwise the record keeps an empty item list.
                        val fallbackL = obj.optDouble("length", 0.0)
                        val fallbackW = obj.optDouble("width", 0.0)
                        val fallbackQ = obj.optInt("quantity", 1)
                        if (fallbackL > 0.0 && fallbackW > 0.0) {
                            itemsList.add(SizeItem(length = fallbackL, width = fallbackW, quantity = fallbackQ))
                        }
                    }

                    // totalPieces defaults to the sum of item quantities. For example, items with
                    // quantity 2 and 3 give 5, and a missing quantity counts as 1.
                    val totalPcs = obj.optInt("totalPieces", itemsList.sumOf { it.quantity })
                    records.add(FabricationRecordEntity(
                        id = obj.optString("id", "rec_${System.currentTimeMillis()}_$i"),
                        customerId = obj.optString("customerId", "cust_1"),
                        customerName = obj.optString("customerName", "Sample Customer"),
                        date = obj.optString("date", ""),
                        time = obj.optString("time", ""),
                        itemName = obj.optString("itemName", "TOP COVER"),
                        gauge = obj.optString("gauge", "18 Gauge"),
                        itemsJson = encodeSizeItemsJson(itemsList),
                        totalPieces = totalPcs,
                        totalWeight = obj.optDouble("totalWeight", 0.0),
                        ratePerKg = obj.optDouble("ratePerKg", 0.0),
                        paymentStatus = obj.optString("paymentStatus", "PENDING"),
                        orderStatus = obj.optString("orderStatus", "COMPLETED"),
                        notes = obj.optString("notes", ""),
                        createdBy = obj.optString("createdBy", "u_owner"),
                        createdAt = obj.optLong("createdAt", System.currentTimeMillis())
                    ))
                }
            }

            val userArr = stateObj.optJSONArray("users")
            val users = mutableListOf<WorkshopUserEntity>()
            if (userArr != null) {
                for (i in 0 until userArr.length()) {
                    val obj = userArr.getJSONObject(i)
                    users.add(WorkshopUserEntity(
                        uid = obj.optString("uid", "u_$i"),
                        name = obj.optString("name", "Workshop User"),
                        email = obj.optString("email", ""),
                        role = obj.optString("role", "WORKER"),
                        status = obj.optString("status", "APPROVED")
                    ))
                }
            }
            // Unlike customers, users fall back to the defaults both when the array is missing and
            // when it is empty.
            if (users.isEmpty()) {
                users.addAll(WorkshopDefaults.DEFAULT_USERS)
            }

            // The notification is looked for inside the state first, then at the wrapper root
            // where pushStateToCloud also places it.
            val notifObj = stateObj.optJSONObject("lastNotification")
                ?: root.optJSONObject("lastNotification")

            var parsedNotif: OrderCompletionNotification? = null
            // A notification without a non-blank id is dropped. Its timestamp falls back to the
            // snapshot's updatedAt.
            if (notifObj != null && notifObj.optString("id").isNotBlank()) {
                parsedNotif = OrderCompletionNotification(
                    id = notifObj.optString("id"),
                    customerName = notifObj.optString("customerName", "Customer"),
                    message = notifObj.optString("message", "Order complete ho gaya hai!"),
                    details = notifObj.optString("details", ""),
                    timestamp = notifObj.optLong("timestamp", updatedAt)
                )
            }

            return ParsedCloudState(
                eventId = eventId,
                updatedAt = updatedAt,
                customers = customers,
                records = records,
                users = users,
                lastNotification = parsedNotif
            )

        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns the ntfy event id on a successful publish, or null when the publish fails. Failures
     * of the optional bytebin upload are swallowed and only change which payload shape is sent. An
     * exception from buildStateJsonObject is not caught here.
     */
    suspend fun pushStateToCloud(
        targetUrl: String,
        customers: List<CustomerEntity>,
        records: List<FabricationRecordEntity>,
        users: List<WorkshopUserEntity>,
        activeUserUid: String,
        lastNotification: OrderCompletionNotification? = null
    ): String? = withContext(Dispatchers.IO) {
        
        val now = System.currentTimeMillis()
        // now is shared by the upload body and the ntfy message, so both carry the same updatedAt.
        val stateObj = buildStateJsonObject(customers, records, users, activeUserUid, lastNotification)
        
        val payloadRoot = JSONObject()
        payloadRoot.put("updatedAt", now)
        payloadRoot.put("state", stateObj)
        // The notification is duplicated at the root so a reader can find it without descending
        // into state.
        if (lastNotification != null) {
            payloadRoot.put("lastNotification", stateObj.optJSONObject("lastNotification"))
        }
        val bodyStr = payloadRoot.toString()

        var bytebinKey: String? = null

        // If bodyStr exceeds typical limits, post full payload to ByteBin first
        if (bodyStr.length > 3500) {
            // The 3500 threshold compares bodyStr.length, which counts UTF-16 characters rather
            // than encoded bytes. A successful upload stores the full wrapper, and
            // parseCloudOrBackupJson can unwrap it later.
            try {
                val bytebinReq = Request.Builder()
                    .url("${pasteServiceUrl}post")
                    .post(bodyStr.toRequestBody(textMediaType))
                    .header("User-Agent", "SampleWorkshopApp/2.2")
                    .build()
                httpClient.newCall(bytebinReq).execute().use { res ->
                    if (res.isSuccessful) {
                        // The paste service answers with JSON whose "key" names the stored paste.
                        // A blank or missing key leaves bytebinKey null.
                        val resJson = JSONObject(res.body?.string() ?: "")
                        val key = resJson.optString("key")
                        if (key.isNotBlank()) {
                            bytebinKey = key
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // Broadcast compact payload over ntfy topic POST
        try {
            // The ntfy message always carries updatedAt, plus the bytebin key and the notification
            // when those are present.
            val ntfyMessageObj = JSONObject()
            ntfyMessageObj.put("updatedAt", now)
            if (bytebinKey != null) {
                ntfyMessageObj.put("bytebinKey", bytebinKey)
            }
            if (lastNotification != null) {
                ntfyMessageObj.put("lastNotification", stateObj.optJSONObject("lastNotification"))
            }
            
            // State is sent inline when the payload is small or when the upload produced no key. A
            // failed upload therefore still publishes the full state instead of nothing.
            if (bodyStr.length <= 3500 || bytebinKey == null) {
                ntfyMessageObj.put("state", stateObj)
            }

            val ntfyReq = Request.Builder()
                .url(targetUrl)
                .post(ntfyMessageObj.toString().toRequestBody(textMediaType))
                .header("User-Agent", "SampleWorkshopApp/2.2")
                .build()
            
            httpClient.newCall(ntfyReq).execute().use { res ->
                if (res.isSuccessful) {
                    val resBody = res.body?.string() ?: ""
                    // If ntfy's reply is not JSON, or lacks an id, a synthetic id "ev_" plus the
                    // current millis is returned so the caller still gets a non-null result.
                    return@withContext try {
                        val resJson = JSONObject(resBody)
                        resJson.optString("id", "ev_$now")
                    } catch (e: Exception) {
                        "ev_$now"
                    }
                }
            }
        } catch (e: Exception) {
        }

        // Reached after a non-success response or any exception during publishing.
        return@withContext null
    }

    /**
     * Returns null when polling fails, when no qualifying event exists, when the newest event
     * matches lastKnownEventId, or when its payload cannot be obtained or parsed. Passing the last
     * seen id lets a caller skip re-parsing the same snapshot.
     */
    suspend fun pullStateFromCloud(
        targetUrl: String,
        lastKnownEventId: String = ""
    ): ParsedCloudState? = withContext(Dispatchers.IO) {

        // Poll the ntfy topic for the latest state message
        var latestEventId = ""
        var latestServerTime = 0L
        var latestUpdatedAt = 0L
        var latestBytebinKey: String? = null
        var latestInlineStateJson: String? = null
        var latestNotifObj: JSONObject? = null
        var latestNotifServerTime = 0L

        try {
            // poll=1 with since=all asks ntfy for every cached message on the topic as
            // newline-delimited JSON events. FORCE_NETWORK bypasses any HTTP cache so each poll
            // sees fresh events.
            val pollReq = Request.Builder()
                .url("$targetUrl/json?poll=1&since=all")
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get()
                .header("User-Agent", "SampleWorkshopApp/2.2")
                .build()
            
            httpClient.newCall(pollReq).execute().use { res ->
                if (res.isSuccessful) {
                    val rawBody = res.body?.string() ?: ""
                    // Every line is scanned, and each qualifying message overwrites the "latest"
                    // variables. The last qualifying event in stream order wins.
                    val lines = rawBody.lines().filter { it.isNotBlank() }
                    
                    for (line in lines) {
                        try {
                            val evJson = JSONObject(line)
                            val type = evJson.optString("event")
                            // Only "message" events whose text is a JSON object with state or
                            // bytebinKey count. Lines that fail to parse are skipped one by one
                            // without aborting the loop.
                            if (type == "message") {
                                val evId = evJson.optString("id", "")
                                val evTime = evJson.optLong("time", 0L)
                                val message = evJson.optString("message", "")
                                
                                if (message.startsWith("{")) {
                                    val msgJson = JSONObject(message)
                                    if (msgJson.has("state") || msgJson.has("bytebinKey")) {
                                        latestEventId = evId
                                        latestServerTime = evTime
                                        // ntfy's time field is in seconds, hence the conversion to
                                        // millis when updatedAt is missing. For example, time 1000
                                        // becomes 1000000.
                                        latestUpdatedAt = msgJson.optLong("updatedAt", evTime * 1000L)
                                        latestBytebinKey = msgJson.optString("bytebinKey").takeIf { it.isNotBlank() }
                                        // The whole message text is kept, not just its state,
                                        // because the parser unwraps the state and still reads the
                                        // message's updatedAt.
                                        latestInlineStateJson = if (msgJson.has("state")) message else null
                                        
                                        // The notification variables are updated only by events
                                        // that carry one. A notification from an earlier event
                                        // therefore survives later events that have none.
                                        val notif = msgJson.optJSONObject("lastNotification")
                                            ?: msgJson.optJSONObject("state")?.optJSONObject("lastNotification")
                                        if (notif != null && notif.optString("id").isNotBlank()) {
                                            latestNotifObj = notif
                                            latestNotifServerTime = evTime
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return@withContext null
        }

        // A non-success poll also lands here, because latestEventId stays blank.
        if (latestEventId.isBlank() || latestEventId == lastKnownEventId) {
            return@withContext null
        }

        var recentStreamNotif: OrderCompletionNotification? = null
        val nObj = latestNotifObj
        if (nObj != null) {
            // Age is measured in ntfy seconds between the chosen event and the event that carried
            // the notification. For example, a notification at 4500 with the latest event at 5000
            // has age 500 and is kept, while one at 4300 has age 700 and is dropped.
            val ageSeconds = latestServerTime - latestNotifServerTime
            if (ageSeconds <= 600L) { 
                recentStreamNotif = OrderCompletionNotification(
                    id = nObj.optString("id"),
                    customerName = nObj.optString("customerName", "Customer"),
                    message = nObj.optString("message", "Order complete ho gaya hai!"),
                    details = nObj.optString("details", ""),
                    timestamp = nObj.optLong("timestamp", latestUpdatedAt)
                )
            }
        }

        // Return inline embedded state if exists
        val inlineJsonStr = latestInlineStateJson
        // Inline state is preferred. If parsing it fails, execution falls through to the bytebin
        // key when one is present.
        if (inlineJsonStr != null) {
            val parsedFromStream = parseCloudOrBackupJson(inlineJsonStr, latestEventId)
            if (parsedFromStream != null) {
                // A recent stream notification fills the gap only when the snapshot itself carries
                // none, and it never overrides one that is present.
                if (parsedFromStream.lastNotification == null && recentStreamNotif != null) {
                    return@withContext parsedFromStream.copy(lastNotification = recentStreamNotif)
                }
                return@withContext parsedFromStream
            }
        }

        // Fetch payload from ByteBin if key is present
        val bKey = latestBytebinKey
        if (bKey != null) {
            try {
                // The key is appended directly to pasteServiceUrl. This is the same base that
                // pushStateToCloud used for uploading.
                val fetchReq = Request.Builder()
                    .url("$pasteServiceUrl$bKey")
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .get()
                    .header("User-Agent", "SampleWorkshopApp/2.2")
                    .build()
                
                httpClient.newCall(fetchReq).execute().use { res ->
                    if (res.isSuccessful) {
                        val bodyRaw = res.body?.string()
                        if (!bodyRaw.isNullOrBlank()) {
                            val parsed = parseCloudOrBackupJson(bodyRaw, latestEventId)
                            if (parsed != null) {
                                if (parsed.lastNotification == null && recentStreamNotif != null) {
                                    return@withContext parsed.copy(lastNotification = recentStreamNotif)
                                }
                                return@withContext parsed
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // Reached when there is no inline state and no key, or when the paste fetch fails, returns
        // an empty body, or cannot be parsed.
        return@withContext null
    }
}
