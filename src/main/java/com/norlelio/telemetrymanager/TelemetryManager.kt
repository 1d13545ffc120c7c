package com.norlelio.telemetrymanager

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.StatFs
import android.util.Log

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.common.AttributesBuilder
import io.opentelemetry.api.logs.Logger
import io.opentelemetry.api.logs.Severity
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.exporter.otlp.http.logs.OtlpHttpLogRecordExporter
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.logs.SdkLoggerProvider
import io.opentelemetry.sdk.logs.export.BatchLogRecordProcessor
import io.opentelemetry.sdk.resources.Resource
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor

import java.util.UUID
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

object TelemetryManager {
    private const val TAG = "TelemetryManager"
    
    // Context reference for device info
    private var applicationContext: Context? = null

    // Logger
    fun getLogger(): Logger {
        return logger
    }

    // Tracer
    fun getTracer(): Tracer {
        return tracer
    }

    private lateinit var loggerProvider: SdkLoggerProvider
    private lateinit var tracerProvider: SdkTracerProvider
    private var openTelemetrySdk: OpenTelemetrySdk? = null
    
    private lateinit var tracer: Tracer
    private lateinit var logger: Logger
    
    // Session tracking
    private var currentSessionId: String? = null
    private var previousSessionId: String? = null
    private var sessionStartTime: Long = 0
    private var sessionSpan: Span? = null
    
    // Store application details for runtime updates
    private var applicationId: String? = null
    private var appVersion: String? = null
    private var buildNumber: String? = null
    private var osVersion: String? = null
    private var deviceModel: String? = null
    private var androidId: String? = null
    private var userId: String? = null
    private var memberId: String? = null
    private var authToken: String? = null
    private var pushToken: String? = null
    private var ipAddress: String? = null

    // Security settings
    var encryptAuthTokens: Boolean = false
    var logFullResponseBody: Boolean = false

    // Global attributes
    private val globalAttributes = mutableMapOf<String, Any>()

    fun init(
        context: Context,
        serviceName: String,
        environment: String,
        applicationId: String? = null,
        appVersion: String? = null,
        buildNumber: String? = null,
        osVersion: String? = null,
        deviceModel: String? = null,
        authToken: String? = null,
        androidId: String? = null,
        email: String? = null,
        memberId: String? = null,
        pushToken: String? = null,
        ipAddress: String? = null,
    ) {
        if (::tracer.isInitialized && ::logger.isInitialized) {
            debugInfo("⚠️ TelemetryManager already initialized, skipping re-initialization")
            // Still update application context and user info if provided
            this.applicationContext = context.applicationContext
            this.userId = email
            this.memberId = memberId
            this.authToken = authToken
            this.pushToken = pushToken
            this.ipAddress = ipAddress
            return
        }

        // Store application context
        this.applicationContext = context.applicationContext

        // Store all parameters for runtime updates
        this.applicationId = applicationId
        this.appVersion = appVersion
        this.buildNumber = buildNumber
        this.osVersion = osVersion
        this.deviceModel = deviceModel
        this.androidId = androidId
        this.userId = email
        this.memberId = memberId
        this.authToken = authToken
        this.pushToken = pushToken
        this.ipAddress = ipAddress

        // Start a new session; the user is anonymous until an email is known
        currentSessionId = UUID.randomUUID().toString()
        sessionStartTime = System.currentTimeMillis()
        
        val userIdentifier = email?.takeIf { it.isNotEmpty() } ?: "anonymous"

        // Create resource with comprehensive attributes
        val attributesBuilder = Attributes.builder()
            .put(AttributeKey.stringKey("service.name"), serviceName)
            .put(AttributeKey.stringKey("service.namespace"), environment)
            .put(AttributeKey.stringKey("hyperdx.distro.version"), "1.0.0")
            .put(AttributeKey.stringKey("rum.session.id"), currentSessionId!!)
            .put(AttributeKey.stringKey("session.id"), currentSessionId!!)
            .put(AttributeKey.stringKey("enduser.id"), userIdentifier)

        // Add application id if provided
        applicationId?.let {
            attributesBuilder.put(AttributeKey.stringKey("app.id"), it)
        }

        // Add application version if provided
        appVersion?.let {
            attributesBuilder.put(AttributeKey.stringKey("app.version"), it)
        }

        // Add build number if provided
        buildNumber?.let {
            attributesBuilder.put(AttributeKey.stringKey("app.build"), it)
        }

        // Add device/OS metadata if provided
        osVersion?.let {
            attributesBuilder.put(AttributeKey.stringKey("os.version"), it)
        }
        deviceModel?.let {
            attributesBuilder.put(AttributeKey.stringKey("device.model"), it)
        }

        // Encrypt and add auth token if provided
        authToken?.let {
            if (it.isNotEmpty()) {
                try {
                    val encryptedToken = TokenEncryption.encryptTokenWithBuildConfigKey(it)
                    attributesBuilder.put(AttributeKey.stringKey("auth.token.encrypted"), encryptedToken)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to encrypt auth token in init", e)
                    // Skip adding token if encryption fails for security
                }
            }
        }

        // Add Android ID if provided
        androidId?.let {
            attributesBuilder.put(AttributeKey.stringKey("device.id"), it)
        }

        // Add static user fields if provided
        email?.let {
            if (it.isNotEmpty()) {
                attributesBuilder.put(AttributeKey.stringKey("user.email"), it)
            }
        }
        memberId?.let {
            if (it.isNotEmpty()) {
                attributesBuilder.put(AttributeKey.stringKey("user.id"), it)
            }
        }
        pushToken?.let {
            if (it.isNotEmpty()) {
                attributesBuilder.put(AttributeKey.stringKey("push.token"), it)
            }
        }
        ipAddress?.let {
            if (it.isNotEmpty()) {
                attributesBuilder.put(AttributeKey.stringKey("ip.address"), it)
            }
        }

        val resource = Resource.getDefault().merge(Resource.create(attributesBuilder.build()))

        // Create OTLP exporters
        val spanExporter = OtlpHttpSpanExporter.builder()
            .setEndpoint(System.getProperty("bites.otel.traces.url", "https://in-otel.hyperdx.io/v1/traces"))
            .setTimeout(5, TimeUnit.SECONDS)
            .addHeader("authorization", InternalConfig.HYPERDX_API_KEY)
            .build()

        val logExporter = OtlpHttpLogRecordExporter.builder()
            .setEndpoint(System.getProperty("bites.otel.logs.url", "https://in-otel.hyperdx.io/v1/logs"))
            .setTimeout(5, TimeUnit.SECONDS)
            .addHeader("authorization", InternalConfig.HYPERDX_API_KEY)
            .build()

        // Setup tracer provider
        tracerProvider = SdkTracerProvider.builder()
            .addSpanProcessor(BatchSpanProcessor.builder(spanExporter).build())
            .setResource(resource)
            .build()

        // Setup logger provider
        loggerProvider = SdkLoggerProvider.builder()
            .addLogRecordProcessor(BatchLogRecordProcessor.builder(logExporter).build())
            .setResource(resource)
            .build()

        // Build OpenTelemetry SDK
        openTelemetrySdk = OpenTelemetrySdk.builder()
            .setTracerProvider(tracerProvider)
            .setLoggerProvider(loggerProvider)
            .build()
        
        GlobalOpenTelemetry.set(openTelemetrySdk!!)

        tracer = openTelemetrySdk!!.getTracer(serviceName)
        logger =
            openTelemetrySdk!!.logsBridge.get(serviceName)
    }

    /**
     * Configuration for API naming behavior
     */
    data class ApiNamingConfig(
        val graphqlOperationSuffix: String = "API", // e.g., "TaskListAPI" vs "TaskList"
        val restApiSuffix: String = "API", // e.g., "TaskListAPI" vs "TaskList"
        val pathSegmentsToIgnore: Set<String> = setOf(
            "api", "v1", "v2", "v3"
        ),
        val customPrefixPatterns: Map<String, String> = emptyMap() // e.g., "admin/" -> "Admin"
    )

    private var apiNamingConfig: ApiNamingConfig = ApiNamingConfig()

    /**
     * Configure how API class names are generated for better mobile telemetry visibility
     */
    fun configureApiNaming(config: ApiNamingConfig) {
        this.apiNamingConfig = config
    }

    /**
     * Add global attributes that will be included in all telemetry data
     */
    fun setGlobalAttributes(attrs: Map<String, Any>) {
        globalAttributes.putAll(attrs)
        debugInfo("🌐 Global attributes updated: ${attrs.keys}")
    }

    /**
     * Helper function to build attributes including global attributes
     */
    private fun buildAttributesWithGlobals(): AttributesBuilder {
        val builder = Attributes.builder()

        // Add session and user context
        currentSessionId?.let { builder.put("session.id", it) }
        val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
        builder.put("enduser.id", userIdentifier)

        // Add all global attributes
        globalAttributes.forEach { (key, value) ->
            when (value) {
                is String -> builder.put(key, value)
                is Long -> builder.put(key, value)
                is Int -> builder.put(key, value.toLong())
                is Double -> builder.put(key, value)
                is Boolean -> builder.put(key, value)
                is Float -> builder.put(
                    key,
                    value.toDouble()
                ) // Float -> Double (Double is Number)
                else -> builder.put(key, value.toString())
            }
        }

        return builder
    }

    /**
     * Centralized debug logging function - call this instead of using Log directly
     * to control debug logging across the library
     */
    private fun debugInfo(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Logs an error prefixed with the name of the failing operation
     */
    private fun debugError(message: String, requestName: String?, throwable: Throwable? = null) {
        Log.e(TAG, requestName + " " + message, throwable)
    }

    /**
     * Process authentication token for logging based on security settings
     * @return Encrypted token when encryption is enabled, otherwise a masked form of the token
     */
    private fun processAuthTokenForLogging(token: String?): String {
        if (token.isNullOrEmpty()) return ""

        return if (encryptAuthTokens) {
            try {
                TokenEncryption.encryptTokenWithBuildConfigKey(token)
            } catch (e: Exception) {
                debugError("Failed to encrypt auth token", "processAuthTokenForLogging", e)
                "***ENCRYPTION_FAILED:${e.javaClass.simpleName}***"
            }
        } else {
            try {
                TokenEncryption.maskToken(token)
            } catch (e: Exception) {
                "***MASKED***"
            }
        }
    }

    /**
     * Get the stored auth token, or null when none is set
     */
    private fun getEffectiveAuthToken(): String? {
        return when {
            // Use the current authToken field if it exists and is not empty
            !authToken.isNullOrEmpty() -> {
                authToken
            }
            else -> {
                null
            }
        }
    }

    /**
     * Sanitize body content for logging by redacting sensitive fields and truncating
     */
    private fun sanitizeBody(body: String?): String {
        if (body.isNullOrEmpty()) return ""

        val sensitivePatterns = listOf("password", "token", "secret", "apiKey", "authorization")
        var sanitized = body

        sensitivePatterns.forEach { pattern ->
            sanitized = sanitized?.replace(
                Regex("\"([^\"]*$pattern[^\"]*)\"\\s*:\\s*\"[^\"]*\"", RegexOption.IGNORE_CASE),
                "\"\$1\":\"***REDACTED***\""
            )
            sanitized = sanitized?.replace(
                Regex("$pattern=[^&]*", RegexOption.IGNORE_CASE),
                "$pattern=***REDACTED***"
            )
        }

        return truncateBody(sanitized ?: "", 300)
    }

    /**
     * Truncates response bodies to prevent excessive log sizes while preserving useful debugging info
     */
    private fun truncateBody(body: String?, maxLength: Int = 5000): String {
        if (body.isNullOrEmpty()) return ""

        return if (body.length > maxLength) {
            "${body.take(maxLength)}... [TRUNCATED - ${body.length} chars total, showing first $maxLength]"
        } else {
            body
        }
    }

    /**
     * Sanitize headers for logging - masks auth tokens, redacts other sensitive headers
     */
    private fun sanitizeHeaders(headers: okhttp3.Headers): String {
        val sensitiveHeaders = listOf("authorization", "cookie", "x-api-key", "x-auth-token")
        val headerStrings = mutableListOf<String>()

        for ((name, value) in headers) {
            val processedValue = when {
                // Mask authorization tokens
                name.equals("authorization", ignoreCase = true) -> {
                    try {
                        TokenEncryption.maskToken(value)
                    } catch (e: Exception) {
                        "***MASKED***"
                    }
                }
                // Redact other sensitive headers
                sensitiveHeaders.any { it.equals(name, ignoreCase = true) } -> {
                    "***REDACTED***"
                }
                // Pass through all other headers
                else -> value
            }

            headerStrings.add("$name: $processedValue")
        }

        return headerStrings.joinToString("; ")
    }

    /**
     * Builds resource attributes from the current session/user context and logs the update
     */
    private fun updateResourceAttributes() {
        try {
            val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
            val attributesBuilder = Attributes.builder()
                .put(AttributeKey.stringKey("service.name"), applicationId ?: "unknown")
                .put(AttributeKey.stringKey("hyperdx.distro.version"), "1.0.0")
                .apply {
                    // Update session and user information
                    currentSessionId?.let { put(AttributeKey.stringKey("session.id"), it) }
                    put(AttributeKey.stringKey("enduser.id"), userIdentifier)

                    // Update application context if available
                    androidId?.let { put(AttributeKey.stringKey("device.id"), it) }
                    applicationId?.let { put(AttributeKey.stringKey("app.id"), it) }
                    appVersion?.let { put(AttributeKey.stringKey("app.version"), it) }
                    buildNumber?.let { put(AttributeKey.stringKey("app.build"), it) }
                    osVersion?.let { put(AttributeKey.stringKey("os.version"), it) }
                    deviceModel?.let { put(AttributeKey.stringKey("device.model"), it) }
                }

            debugInfo("Updated session context: sessionId=$currentSessionId, userId=$userIdentifier")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update resource attributes", e)
        }
    }

    /**
     * Enhanced API class name extraction for mobile telemetry
     * Supports both REST and GraphQL with intelligent fallbacks
     */
    private fun extractApiClassName(request: okhttp3.Request): String {
        try {
            val path = request.url.encodedPath
            val url = request.url.toString()

            // GraphQL detection and extraction
            if (path.contains("graphql", ignoreCase = true)) {
                return extractGraphQLApiName(request, path)
            }

            // REST API extraction with improvements
            return extractRestApiName(path, url)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to extract API class name: ${e.message}")
            return "UnknownAPI"
        }
    }

    /**
     * Enhanced GraphQL operation extraction
     */
    private fun extractGraphQLApiName(request: okhttp3.Request, path: String): String {
        val body = request.body
        var operationName: String? = null

        if (body != null) {
            val buffer = okio.Buffer()
            body.writeTo(buffer)
            val bodyContent = buffer.readUtf8()

            // Extract operation name using regex
            val operationMatch = Regex("""\{\s*(\w+)\s*[({]""").find(bodyContent)
            operationName = operationMatch?.groupValues?.getOrNull(1)
        }

        return if (operationName != null) {
            val prefix = findMatchingPrefix(path, "graphql")
            val capitalizedOperation = operationName.replaceFirstChar { it.uppercase() }
            "$prefix${capitalizedOperation}${apiNamingConfig.graphqlOperationSuffix}"
        } else {
            // Fallback for GraphQL without specific operation name
            extractRestApiName(path, request.url.toString())
        }
    }

    /**
     * Enhanced REST API extraction with better semantic understanding
     */
    private fun extractRestApiName(path: String, url: String): String {
        val pathSegments = path.split("/").filter {
            it.isNotEmpty() && !apiNamingConfig.pathSegmentsToIgnore.any { ignore ->
                it.equals(ignore, ignoreCase = true) || it.matches(Regex("^v\\d+$"))
            }
        }

        if (pathSegments.isEmpty()) {
            return "UnknownAPI"
        }

        // Get the last segment (endpoint name)
        var endpointName = pathSegments.last().substringBefore("?") // Remove query params

        // Apply prefix if matching pattern found
        val prefix = findMatchingPrefix(path, url)

        // Capitalize first letter and add suffix
        endpointName = endpointName.replaceFirstChar { it.uppercase() }

        return "$prefix$endpointName${apiNamingConfig.restApiSuffix}"
    }

    /**
     * Find matching prefix pattern for custom naming
     */
    private fun findMatchingPrefix(path: String, url: String = ""): String {
        apiNamingConfig.customPrefixPatterns.forEach { (pattern, name) ->
            if (path.contains(pattern, ignoreCase = true) || url.contains(pattern, ignoreCase = true)) {
                return name
            }
        }
        return ""
    }

    /**
     * Automatically logs HTTP request details.
     * Called automatically by the OkHttpInterceptor.
     */
    private fun logHttpRequest(request: okhttp3.Request) {
        try {
            // Get request body for logging
            val requestBody = request.body
            val requestBodyString = if (requestBody != null) {
                val buffer = okio.Buffer()
                requestBody.writeTo(buffer)
                buffer.readUtf8()
            } else null

            // Sanitize body for logging
            val sanitizedBody = sanitizeBody(requestBodyString)
            
            // Extract API class name for better organization
            val apiClassName = extractApiClassName(request)

            // Build attributes for structured logging using HTTP headers
            val attributes = Attributes.builder()
                .put("event", "http.request")
                .put("http.method", request.method)
                .put("http.url", request.url.toString())
                .put("http.headers", sanitizeHeaders(request.headers)) // Masks/redacts sensitive headers
                .put("http.body.sanitized", sanitizedBody)
                .put("api.class", apiClassName)
                .apply {
                    currentSessionId?.let { put("session.id", it) }

                    // Add auth token if present
                    getEffectiveAuthToken()?.let { token ->
                        val logValue = processAuthTokenForLogging(token)
                        put("auth.token.encrypted", logValue)
                    }
                }
                .build()

            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("HTTP Request - $apiClassName")
                .setAllAttributes(attributes)
                .emit()

        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to log HTTP request", e)
        }
    }

    /**
     * Automatically logs HTTP response details.
     * Called automatically by the OkHttpInterceptor.
     */
    private fun logHttpResponse(response: okhttp3.Response, responseBodyString: String?, duration: Long) {
        try {
            // Sanitize body for logging
            val sanitizedBody = sanitizeBody(responseBodyString)
            
            // Extract API class name from the original request
            val apiClassName = extractApiClassName(response.request)

            // Build attributes for structured logging
            val attributes = Attributes.builder()
                .put("event", "http.response")
                .put("http.status_code", response.code.toLong())
                .put("http.duration_ms", duration)
                .put("http.headers", sanitizeHeaders(response.headers)) // Masks/redacts sensitive headers
                .put("http.body.sanitized", sanitizedBody)
                .put("api.class", apiClassName)
                .apply {
                    currentSessionId?.let { put("session.id", it) }

                    // Add auth token if present (applicable if user is logged in and making requests)
                    getEffectiveAuthToken()?.let { token ->
                        val logValue = processAuthTokenForLogging(token)
                        put("auth.token.encrypted", logValue)
                    }

                    // Optionally add full response body when enabled
                    if (logFullResponseBody && !responseBodyString.isNullOrEmpty()) {
                        put("http.body.full", truncateBody(responseBodyString, 10000)) // 10K limit
                    }
                }
                .build()

            logger.logRecordBuilder()
                .setSeverity(if (response.isSuccessful) Severity.INFO else Severity.ERROR)
                .setBody("HTTP Response - $apiClassName")
                .setAllAttributes(attributes)
                .emit()

        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to log HTTP response", e)
        }
    }

    /**
     * Automatically logs HTTP exception details.
     * Called automatically by the OkHttpInterceptor.
     */
    private fun logHttpException(request: okhttp3.Request, e: Exception) {
        try {
            // Get request body for logging
            val requestBodyString = try {
                request.body?.let { body ->
                    val buffer = okio.Buffer().apply { body.writeTo(this) }
                    buffer.readUtf8()
                } ?: ""
            } catch (ex: Exception) {
                "[failed-to-read-request-body: ${ex.message}]"
            }

            // Get response body - for HttpException from Retrofit, we can access the response
            val responseBodyString = try {
                if (e is HttpException) {
                    e.response()?.errorBody()?.string() ?: ""
                } else ""
            } catch (ex: Exception) {
                "[failed-to-read-response-body: ${ex.message}]"
            }

            // Get status code - available for HttpException, default to 0 otherwise
            val statusCode = if (e is HttpException) e.code().toLong() else 0L

            // Build attributes for structured logging
            val attributes = Attributes.builder()
                .put("event", "http.exception")
                .put("http.method", request.method)
                .put("http.url", request.url.toString())
                .put("http.status_code", statusCode)
                .put("exception.type", e.javaClass.name)
                .put("exception.message", e.message ?: "")
                .put("exception.stacktrace", e.stackTraceToString())
                .put("http.request.headers", sanitizeHeaders(request.headers)) // Masks/redacts sensitive headers
                .put("http.request.body.sanitized", sanitizeBody(requestBodyString))
                .put("http.response.body.sanitized", sanitizeBody(responseBodyString))
                .apply {
                    currentSessionId?.let { put("session.id", it) }

                    // Add auth token if present (applicable if user is logged in and making requests)
                    getEffectiveAuthToken()?.let { token ->
                        val logValue = processAuthTokenForLogging(token)
                        put("auth.token.encrypted", logValue)
                    }
                }
                .build()

            logger.logRecordBuilder()
                .setSeverity(Severity.ERROR)
                .setBody("HTTP Exception")
                .setAllAttributes(attributes)
                .emit()

        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to log HTTP exception", e)
        }
    }


    /**
     * Log device information including network type and speed
     */
    private fun logDeviceInformation(ramAvailableMB: Long, storageAvailableMB: Long, networkType: String, networkSpeed: String, timestamp: Long = System.currentTimeMillis()) {
        try {
            val attributesBuilder = Attributes.builder()
                .put("event", "device.info")
                .put("device.network.type", networkType)
                .put("device.network.speed", networkSpeed)
                .put("device.info.timestamp", timestamp) // Add timestamp to verify freshness

            // Only add RAM/Storage if we have real values
            if (ramAvailableMB >= 0) {
                attributesBuilder.put("device.ram.available_mb", ramAvailableMB)
            }
            if (storageAvailableMB >= 0) {
                attributesBuilder.put("device.storage.available_mb", storageAvailableMB)
            }

            attributesBuilder.apply {
                currentSessionId?.let { put("session.id", it) }
            }

            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("Device Information")
                .setAllAttributes(attributesBuilder.build())
                .emit()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to log device information", e)
        }
    }

    /**
     * Update the application context (useful if context changes)
     * This is optional and init() already sets it, but may be needed in some scenarios
     */
    fun updateApplicationContext(context: Context) {
        this.applicationContext = context.applicationContext
        debugInfo("🔄 Application context updated")
    }

    /**
     * Update authentication token at runtime
     */
    fun updateAuthToken(newAuthToken: String?) {
        this.authToken = newAuthToken
        debugInfo("🔑 Auth token updated")
    }

    /**
     * Update user context at runtime.
     * Only non-null values replace the stored ones.
     *
     * @param email User's email address
     * @param memberId User's unique identifier
     * @param authToken Authentication token
     * @param pushToken Push notification token
     * @param ipAddress User's IP address
     */
    fun updateUserContext(
        email: String? = null,
        memberId: String? = null,
        authToken: String? = null,
        pushToken: String? = null,
        ipAddress: String? = null,
    ) {
        // Update stored context values
        email?.let { this.userId = it }
        memberId?.let { this.memberId = it }
        authToken?.let { this.authToken = it }
        pushToken?.let { this.pushToken = it }
        ipAddress?.let { this.ipAddress = it }

        debugInfo("👤 User context updated: email=$email, memberId=$memberId")
    }

    /**
     * Start a new user session with user context and device information.
     *
     * @param userId User identifier (email, username, etc.) - defaults to current stored value
     * @param memberId Member ID if available - defaults to current stored value
     * @param authToken Authentication token for tracking - defaults to current stored value
     * @param pushToken Push notification token - defaults to current stored value
     * @param ipAddress IP address - defaults to current stored value
     */
    fun startNewSession(
        userId: String? = this.userId,
        memberId: String? = this.memberId,
        authToken: String? = this.authToken,
        pushToken: String? = this.pushToken,
        ipAddress: String? = this.ipAddress
    ) {
        // Update stored values with defaults
        userId?.let { this.userId = it }
        memberId?.let { this.memberId = it }
        authToken?.let { this.authToken = it }
        pushToken?.let { this.pushToken = it }
        ipAddress?.let { this.ipAddress = it }

        // Track previous session
        previousSessionId = currentSessionId
        currentSessionId = UUID.randomUUID().toString()
        sessionStartTime = System.currentTimeMillis()
        
        // End previous session span
        sessionSpan?.end()
        
        // Create new session span with all required attributes
        val userIdentifier = this.userId?.takeIf { it.isNotEmpty() } ?: "anonymous"

        // Update global attributes for session correlation
        setGlobalAttributes(mapOf(
            "session.id" to currentSessionId!!,
            "rum.session.id" to currentSessionId!!,
            "userEmail" to userIdentifier,
            "user_email" to userIdentifier,
            "enduser.id" to userIdentifier,
            "platform" to "android",
            "platform.version" to (osVersion ?: "unknown")
        ))

        // Update OpenTelemetry resource attributes with new session context
        updateResourceAttributes()

        try {
            debugInfo("🔄 Starting new session: $currentSessionId")
            
            // Create device/session attribute values with proper fallbacks
            val deviceId = androidId?.takeIf { it.isNotEmpty() } ?: "unknown"
            
            // Create session span with all comprehensive attributes for full backend visibility
            val sessionSpanBuilder = tracer.spanBuilder("session")
                .setSpanKind(SpanKind.CLIENT)
                .setAttribute("session.id", currentSessionId ?: "")
                .setAttribute("rum.session.id", currentSessionId ?: "")
                .setAttribute("userEmail", userIdentifier)
                .setAttribute("user_email", userIdentifier)
                .setAttribute("enduser.id", userIdentifier)
                .setAttribute("device.id", deviceId)
                .setAttribute("platform", "android")
                .setAttribute("platform.version", osVersion ?: "unknown")
                .setAttribute("component", "session-recorder")
            
            // Add additional device/app metadata
            applicationId?.let { sessionSpanBuilder.setAttribute("app.id", it) }
            appVersion?.let { sessionSpanBuilder.setAttribute("app.version", it) }
            deviceModel?.let { sessionSpanBuilder.setAttribute("device.model", it) }
            
            // Start the session span
            sessionSpan = sessionSpanBuilder
                .setStartTimestamp(sessionStartTime, TimeUnit.MILLISECONDS)
                .startSpan()
            
            // Log session start event with same rich dataset as span for complete backend visibility
            val attributes = buildAttributesWithGlobals()
            attributes.put("event.name", "session.start")
            attributes.put("event.domain", "session")
            attributes.put("type", "session")
            attributes.put("kind", "session")
            attributes.put("component", "session-recorder")
            attributes.put("rum.session.id", currentSessionId!!)
            attributes.put("session.start_time", sessionStartTime)
            attributes.put("device.id", deviceId)

            // Add all user and device fields to match span attributes for complete visibility
            attributes.put("userEmail", userIdentifier)
            attributes.put("user_email", userIdentifier)
            applicationId?.let { attributes.put("app.id", it) }
            appVersion?.let { attributes.put("app.version", it) }
            buildNumber?.let { attributes.put("app.build", it) }
            osVersion?.let { attributes.put("os.version", it) }
            deviceModel?.let { attributes.put("device.model", it) }

            this.userId?.takeIf { it.isNotEmpty() }?.let { attributes.put("user.email", it) }
            this.memberId?.takeIf { it.isNotEmpty() }?.let { attributes.put("user.id", it) }

            // Add previous session ID for continuity tracking
            previousSessionId?.let { attributes.put("session.previous_id", it) }
            
            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("Session started")
                .setAllAttributes(attributes.build())
                .emit()

            // Flush logs immediately so the session start is sent
            loggerProvider.forceFlush().join(5, TimeUnit.SECONDS)

            debugInfo("✅ Session start logged: $currentSessionId with userEmail: $userIdentifier")
        } catch (e: Exception) {
            debugError("❌ Failed to log session start", "startNewSession", e)
        }
    }

    /**
     * End the current session and log session-end data.
     *
     * @param userId User identifier - defaults to current stored value
     * @param memberId Member ID - defaults to current stored value
     * @param authToken Authentication token - defaults to current stored value
     * @param pushToken Push notification token - defaults to current stored value
     * @param ipAddress IP address - defaults to current stored value
     */
    fun endSession(
        userId: String? = this.userId,
        memberId: String? = this.memberId,
        authToken: String? = this.authToken,
        pushToken: String? = this.pushToken,
        ipAddress: String? = this.ipAddress
    ) {
        if (currentSessionId == null) return
        
        val sessionEndTime = System.currentTimeMillis()
        val sessionDuration = sessionEndTime - sessionStartTime
        
        try {
            debugInfo("🛑 Ending session: $currentSessionId")
            
            val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
            val deviceId = androidId?.takeIf { it.isNotEmpty() } ?: "unknown"
            
            // End the session span with comprehensive metadata
            sessionSpan?.apply {
                setAttribute("session.end_time", sessionEndTime)
                setAttribute("session.duration_ms", sessionDuration)
                setStatus(io.opentelemetry.api.trace.StatusCode.OK)
                end(sessionEndTime, TimeUnit.MILLISECONDS)
            }
            sessionSpan = null
            
            // Log comprehensive session end event - matches session.start and session span exactly
            val attributesBuilder = Attributes.builder()
                .put("event.name", "session.end")
                .put("event.domain", "session")
                .put("type", "session")
                .put("kind", "session")
                .put("session.id", currentSessionId!!)
                .put("session.end_time", sessionEndTime)
                .put("session.duration_ms", sessionDuration)
                .put("enduser.id", userIdentifier)
                .put("device.id", deviceId)
                .put("platform", "android")
                .put("platform.version", osVersion ?: "unknown")

            // Add all user and device fields to match session.start exactly
            applicationId?.let { attributesBuilder.put("app.id", it) }
            appVersion?.let { attributesBuilder.put("app.version", it) }
            buildNumber?.let { attributesBuilder.put("app.build", it) }
            osVersion?.let { attributesBuilder.put("os.version", it) }
            deviceModel?.let { attributesBuilder.put("device.model", it) }

            // Add additional context like session.start for consistency
            userId?.takeIf { it.isNotEmpty() }?.let { attributesBuilder.put("user.email", it) }
            memberId?.takeIf { it.isNotEmpty() }?.let { attributesBuilder.put("user.id", it) }
            authToken?.takeIf { it.isNotEmpty() }?.let { tokenValue ->
                val processedToken = processAuthTokenForLogging(tokenValue)
                attributesBuilder.put("auth.token.encrypted", processedToken)
            }
            pushToken?.takeIf { it.isNotEmpty() }?.let { attributesBuilder.put("push.token", it) }
            ipAddress?.takeIf { it.isNotEmpty() }?.let { attributesBuilder.put("ip.address", it) }

            logger.logRecordBuilder()
                .setSeverity(Severity.UNDEFINED_SEVERITY_NUMBER)
                .setBody("")
                .setAllAttributes(attributesBuilder.build())
                .emit()
            
            // Flush logs immediately so the session end is sent
            loggerProvider.forceFlush().join(5, TimeUnit.SECONDS)

            debugInfo("✅ Session end logged: $currentSessionId (duration: ${sessionDuration}ms)")
        } catch (e: Exception) {
            debugError("❌ Failed to log session end", "endSession", e)
        }
    }
    

    /**
     * Logs app launch event with full context from stored values or passed parameters.
     */
    fun logAppLaunch(
        userId: String? = this.userId,
        memberId: String? = this.memberId,
        authToken: String? = this.authToken,
        pushToken: String? = this.pushToken,
        ipAddress: String? = this.ipAddress
    ) {
        try {
            debugInfo("🚀 Logging app launch")
            
            val attributesBuilder = Attributes.builder()
                .put("event", "app.launch")
                .put("timestamp", System.currentTimeMillis())
                .apply {
                    // Add session context
                    currentSessionId?.let { put("session.id", it) }
                    
                    // Add user context  
                    val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
                    put("enduser.id", userIdentifier)
                    
                    // Add application context
                    applicationId?.let { put("app.id", it) }
                    appVersion?.let { put("app.version", it) }
                    buildNumber?.let { put("app.build", it) }
                    osVersion?.let { put("os.version", it) }
                    deviceModel?.let { put("device.model", it) }
                    androidId?.let { put("device.id", it) }
                    
                    // Add detailed user info if available
                    userId?.takeIf { it.isNotEmpty() }?.let { put("user.email", it) }
                    memberId?.takeIf { it.isNotEmpty() }?.let { put("user.id", it) }
                    authToken?.takeIf { it.isNotEmpty() }?.let { 
                        put("auth.token.encrypted", processAuthTokenForLogging(it)) 
                    }
                    pushToken?.takeIf { it.isNotEmpty() }?.let { put("push.token", it) }
                    ipAddress?.takeIf { it.isNotEmpty() }?.let { put("ip.address", it) }
                }
            
            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("App launched")
                .setAllAttributes(attributesBuilder.build())
                .emit()
                
            debugInfo("✅ App launch logged")
        } catch (e: Exception) {
            debugError("❌ Failed to log app launch", "logAppLaunch", e)
        }
    }


    fun logPushToken(
        pushToken: String? = this.pushToken,
        authToken: String? = this.authToken
    ) {
        try {
            debugInfo("🔐 Logging user login")

            val attributesBuilder = Attributes.builder()
                .put("event", "user.pushToken")
                .put("timestamp", System.currentTimeMillis())
                .apply {
                    // Add session context
                    currentSessionId?.let { put("session.id", it) }
                    
                    // Add user context
                    val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
                    put("enduser.id", userIdentifier)
                    
                    // Add application context
                    applicationId?.let { put("app.id", it) }
                    appVersion?.let { put("app.version", it) }
                    buildNumber?.let { put("app.build", it) }
                    osVersion?.let { put("os.version", it) }
                    deviceModel?.let { put("device.model", it) }
                    androidId?.let { put("device.id", it) }
                    
                    // Add detailed user info
                    this@TelemetryManager.userId?.takeIf { it.isNotEmpty() }?.let { put("user.email", it) }
                    memberId?.takeIf { it.isNotEmpty() }?.let { put("user.id", it) }
                    authToken?.takeIf { it.isNotEmpty() }?.let { 
                        put("auth.token.encrypted", processAuthTokenForLogging(it)) 
                    }
                    pushToken?.takeIf { it.isNotEmpty() }?.let { put("push.token", it) }
                    ipAddress?.takeIf { it.isNotEmpty() }?.let { put("ip.address", it) }
                }
            
            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("Push Token")
                .setAllAttributes(attributesBuilder.build())
                .emit()
                
            debugInfo("✅ Log Push Token")
        } catch (e: Exception) {
            debugError("❌ Failed to log pushToken", "logPushToken", e)
        }
    }
    /**
     * Logs user login event with authentication context.
     */
    fun logLogin(
        userId: String? = this.userId,
        memberId: String? = this.memberId,
        authToken: String? = this.authToken,
        pushToken: String? = this.pushToken,
        ipAddress: String? = this.ipAddress
    ) {
        try {
            debugInfo("🔐 Logging user login")

            // Debug auth token status
            val authTokenStatus = when {
                authToken != null -> "present (${authToken.length} chars)"
                else -> "NULL"
            }
            val storedAuthStatus = when {
                this.authToken != null -> "present (${this.authToken!!.length} chars)"
                else -> "NULL"
            }
            debugInfo("🔑 authToken param: $authTokenStatus, stored: $storedAuthStatus")
            
            val attributesBuilder = Attributes.builder()
                .put("event", "user.login")
                .put("timestamp", System.currentTimeMillis())
                .apply {
                    // Add session context
                    currentSessionId?.let { put("session.id", it) }
                    
                    // Add user context
                    val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
                    put("enduser.id", userIdentifier)
                    
                    // Add application context
                    applicationId?.let { put("app.id", it) }
                    appVersion?.let { put("app.version", it) }
                    buildNumber?.let { put("app.build", it) }
                    osVersion?.let { put("os.version", it) }
                    deviceModel?.let { put("device.model", it) }
                    androidId?.let { put("device.id", it) }
                    
                    // Add detailed user info
                    userId?.takeIf { it.isNotEmpty() }?.let { put("user.email", it) }
                    memberId?.takeIf { it.isNotEmpty() }?.let { put("user.id", it) }
                    authToken?.takeIf { it.isNotEmpty() }?.let { tokenValue ->
                        debugInfo("🔐 Encrypting auth token...")
                        val processed = processAuthTokenForLogging(tokenValue)
                        debugInfo("✅ Encrypted token: (${processed.length} chars)")
                        put("auth.token.encrypted", processed)
                    } ?: debugInfo("⚠️ authToken is null or empty, not adding to log")
                    pushToken?.takeIf { it.isNotEmpty() }?.let { put("push.token", it) }
                    ipAddress?.takeIf { it.isNotEmpty() }?.let { put("ip.address", it) }
                }
            
            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("User logged in")
                .setAllAttributes(attributesBuilder.build())
                .emit()
                
            debugInfo("✅ Login logged")
        } catch (e: Exception) {
            debugError("❌ Failed to log login", "logLogin", e)
        }
    }
    
    /**
     * Logs user logout event with authentication context.
     */
    fun logLogout(
        userId: String? = this.userId,
        memberId: String? = this.memberId,
        authToken: String? = this.authToken,
        pushToken: String? = this.pushToken,
        ipAddress: String? = this.ipAddress
    ) {
        try {
            debugInfo("🚪 Logging user logout")
            
            val attributesBuilder = Attributes.builder()
                .put("event", "user.logout")
                .put("timestamp", System.currentTimeMillis())
                .apply {
                    // Add session context
                    currentSessionId?.let { put("session.id", it) }
                    
                    // Add user context
                    val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
                    put("enduser.id", userIdentifier)
                    
                    // Add application context
                    applicationId?.let { put("app.id", it) }
                    appVersion?.let { put("app.version", it) }
                    buildNumber?.let { put("app.build", it) }
                    osVersion?.let { put("os.version", it) }
                    deviceModel?.let { put("device.model", it) }
                    androidId?.let { put("device.id", it) }
                    
                    // Add detailed user info
                    userId?.takeIf { it.isNotEmpty() }?.let { put("user.email", it) }
                    memberId?.takeIf { it.isNotEmpty() }?.let { put("user.id", it) }
                    authToken?.takeIf { it.isNotEmpty() }?.let { 
                        put("auth.token.encrypted", processAuthTokenForLogging(it)) 
                    }
                    pushToken?.takeIf { it.isNotEmpty() }?.let { put("push.token", it) }
                    ipAddress?.takeIf { it.isNotEmpty() }?.let { put("ip.address", it) }
                }
            
            logger.logRecordBuilder()
                .setSeverity(Severity.INFO)
                .setBody("User logged out")
                .setAllAttributes(attributesBuilder.build())
                .emit()
                
            debugInfo("✅ Logout logged")
        } catch (e: Exception) {
            debugError("❌ Failed to log logout", "logLogout", e)
        }
    }

    /**
     * Logs custom feature/user actions as structured events with full context.
     * This is for tracking user interactions, business events, and custom analytics.
     */
    fun logEvent(eventName: String, attributes: Map<String, Any> = emptyMap(), severity: Severity = Severity.INFO) {
        try {
            debugInfo("📊 Logging event: $eventName")
            
            val attributesBuilder = Attributes.builder()
                .put("event.name", eventName)
                .put("timestamp", System.currentTimeMillis())
                .apply {
                    // Add session context
                    currentSessionId?.let { put("session.id", it) }
                    
                    // Add user context
                    val userIdentifier = userId?.takeIf { it.isNotEmpty() } ?: "anonymous"
                    put("enduser.id", userIdentifier)
                    
                    // Add custom attributes from caller
                    attributes.forEach { (key, value) ->
                        when (value) {
                            is String -> put(key, value)
                            is Long -> put(key, value)
                            is Int -> put(key, value.toLong())
                            is Double -> put(key, value)
                            is Boolean -> put(key, value)
                            is Float -> put(key, value.toDouble())
                            else -> put(key, value.toString())
                        }
                    }
                    
                    // Add application context if not already provided
                    if (!attributes.containsKey("app.id")) applicationId?.let { put("app.id", it) }
                    if (!attributes.containsKey("app.version")) appVersion?.let { put("app.version", it) }
                    if (!attributes.containsKey("device.model")) deviceModel?.let { put("device.model", it) }
                }
            
            logger.logRecordBuilder()
                .setSeverity(severity)
                .setBody(eventName)
                .setAllAttributes(attributesBuilder.build())
                .emit()
                
            debugInfo("✅ Event logged: $eventName")
        } catch (e: Exception) {
            debugError("❌ Failed to log event: $eventName", "logEvent", e)
        }
    }

    /**
     * Convenience method for logging screen/page views.
     */
    fun logScreenView(screenName: String, attributes: Map<String, Any> = emptyMap()) {
        val screenAttributes = mutableMapOf<String, Any>("screen.name" to screenName, "event.domain" to "navigation")
        screenAttributes.putAll(attributes)
        logEvent("screen.view", screenAttributes)
    }

    /**
     * Convenience method for logging button/UI interactions.
     */
    fun logButtonClick(buttonName: String, screenName: String? = null, attributes: Map<String, Any> = emptyMap()) {
        val buttonAttributes = mutableMapOf<String, Any>("button.name" to buttonName, "event.domain" to "user_interaction")
        screenName?.let { buttonAttributes["screen.name"] = it }
        buttonAttributes.putAll(attributes)
        logEvent("button.click", buttonAttributes)
    }

    
    // Helper function to get fresh available RAM each time
    private fun getAvailableRamMB(): Long {
        return try {
            val context = applicationContext
            if (context == null) {
                Log.w(TAG, "applicationContext is null when fetching RAM")
                -1
            } else {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                if (activityManager == null) {
                    Log.w(TAG, "ActivityManager is null when fetching RAM")
                    -1
                } else {
                    val memInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memInfo)
                    val availableMB = memInfo.availMem / (1024 * 1024)
                    
                    debugInfo("💾 Fresh RAM data: ${availableMB}MB available")
                    availableMB
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get available RAM: ${e.message}", e)
            -1
        }
    }
    
    // Helper function to get fresh available storage each time  
    private fun getAvailableStorageMB(): Long {
        return try {
            val dataDir = Environment.getDataDirectory()
            val statFs = StatFs(dataDir.path)
            val availableBlocks = statFs.availableBlocksLong
            val blockSize = statFs.blockSizeLong
            val availableBytes = availableBlocks * blockSize
            val availableMB = availableBytes / (1024 * 1024)
            
            debugInfo("💿 Fresh Storage data: ${availableMB}MB available")
            availableMB
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get available storage: ${e.message}", e)
            -1
        }
    }
    
    // Helper function to get fresh network type each time
    private fun getNetworkType(): String {
        return try {
            val context = applicationContext
            if (context == null) {
                Log.w(TAG, "applicationContext is null when fetching network type")
                "Unknown"
            } else {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (connectivityManager == null) {
                    Log.w(TAG, "ConnectivityManager is null when fetching network type")
                    "Unknown"
                } else {
                    val activeNetwork = connectivityManager.activeNetwork
                    if (activeNetwork == null) {
                        debugInfo("📡 No active network")
                        "None"
                    } else {
                        val nc = connectivityManager.getNetworkCapabilities(activeNetwork)
                        if (nc == null) {
                            Log.w(TAG, "Network capabilities are null")
                            "Unknown"
                        } else {
                            val networkType = when {
                                nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                                nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                                else -> "Unknown"
                            }
                            
                            debugInfo("📡 Fresh Network type: $networkType")
                            networkType
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get network type: ${e.message}", e)
            "Unknown"
        }
    }
    
    // Helper function to get fresh network speed each time
    private fun getNetworkSpeedMbps(): String {
        return try {
            val context = applicationContext
            if (context == null) {
                Log.w(TAG, "applicationContext is null when fetching network speed")
                "Unknown"
            } else {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (connectivityManager == null) {
                    Log.w(TAG, "ConnectivityManager is null when fetching network speed")
                    "Unknown"
                } else {
                    val activeNetwork = connectivityManager.activeNetwork
                    if (activeNetwork == null) {
                        debugInfo("📡 No active network for speed check")
                        "No Connection"
                    } else {
                        val nc = connectivityManager.getNetworkCapabilities(activeNetwork)
                        if (nc == null) {
                            Log.w(TAG, "Network capabilities are null for speed check")
                            "Unknown"
                        } else {
                            val speedKbps = nc.getLinkDownstreamBandwidthKbps()
                            val speedMbps = if (speedKbps > 0) {
                                "${String.format("%.2f", speedKbps / 1024.0)} Mbps"
                            } else {
                                "Unknown"
                            }
                            
                            debugInfo("📡 Fresh Network speed: $speedMbps")
                            speedMbps
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get network speed: ${e.message}", e)
            "Unknown"
        }
    }


    /**
     * Creates an OkHttp interceptor that traces each HTTP call and logs
     * request, response, exception and device information for it.
     */
    fun createOkHttpInterceptor(): okhttp3.Interceptor {
        return okhttp3.Interceptor { chain ->
            if (!::tracer.isInitialized || !::logger.isInitialized) {
                debugInfo("⚠️ TelemetryManager not initialized, skipping telemetry for request")
                return@Interceptor chain.proceed(chain.request())
            }

            val request = chain.request()
            val startTime = System.currentTimeMillis()
            
            // Create OpenTelemetry span for the HTTP call
            val spanBuilder = tracer.spanBuilder("${request.method} ${request.url.encodedPath}")
                .setSpanKind(SpanKind.CLIENT)
                .setAttribute("http.method", request.method)
                .setAttribute("http.url", request.url.toString())
                .setStartTimestamp(startTime, TimeUnit.MILLISECONDS)
                .apply {
                    currentSessionId?.let { setAttribute("session.id", it) }
                    
                    // Add auth token if present (applicable if user is logged in and making requests)
                    getEffectiveAuthToken()?.let { token ->
                        val logValue = processAuthTokenForLogging(token)
                        setAttribute("auth.token.encrypted", logValue)
                    }
                }

            // Always fetch fresh device and network information for each request
            val requestTimestamp = System.currentTimeMillis()
            debugInfo("📱 Fetching fresh device info at $requestTimestamp for request: ${request.url.encodedPath}")
            
            val ramAvailableMB = getAvailableRamMB()
            val storageAvailableMB = getAvailableStorageMB()
            val fetchedNetworkType = getNetworkType()
            val fetchedNetworkSpeed = getNetworkSpeedMbps()
            
            debugInfo("📊 Device info: RAM=${ramAvailableMB}MB, Storage=${storageAvailableMB}MB, Network=$fetchedNetworkType, Speed=$fetchedNetworkSpeed")
            
            // Add device attributes to span (only if we have real values)
            if (ramAvailableMB >= 0) {
                spanBuilder.setAttribute("device.ram.available_mb", ramAvailableMB)
            }
            if (storageAvailableMB >= 0) {
                spanBuilder.setAttribute("device.storage.available_mb", storageAvailableMB)
            }
            spanBuilder.setAttribute("device.network.type", fetchedNetworkType)
            spanBuilder.setAttribute("device.network.speed", fetchedNetworkSpeed)

            val span = spanBuilder.startSpan()
            
            val scope = span.makeCurrent()
            
            try {
                // Log device information with request timestamp
                logDeviceInformation(
                    ramAvailableMB = ramAvailableMB,
                    storageAvailableMB = storageAvailableMB,
                    networkType = fetchedNetworkType,
                    networkSpeed = fetchedNetworkSpeed,
                    timestamp = requestTimestamp
                )

                // Record the HTTP request on the span
                span.addEvent("http.request", io.opentelemetry.api.common.Attributes.builder()
                    .put("http.request.method", request.method)
                    .put("http.request.url", request.url.toString())
                    .put("http.request.headers", sanitizeHeaders(request.headers))
                    .build(), startTime, TimeUnit.MILLISECONDS)
                
                // Call the standalone logHttpRequest method to log request details
                logHttpRequest(request = request)
                
                // Execute the HTTP request
                val response = chain.proceed(request)
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime
                
                // Peeks at the start of the response body for logging, leaving the body itself
                // unread for the caller
                val responseBodyString = response.peekBody(10_000).string()
                
                // Set span attributes based on response
                span.setAttribute("http.status_code", response.code.toLong())
                span.setAttribute("http.duration_ms", duration)
                
                if (!response.isSuccessful) {
                    span.setStatus(io.opentelemetry.api.trace.StatusCode.ERROR)
                }
                
                // Record the HTTP response on the span
                val sanitizedBody = sanitizeBody(responseBodyString)
                span.addEvent("http.response", io.opentelemetry.api.common.Attributes.builder()
                    .put("http.response.status_code", response.code.toLong())
                    .put("http.response.duration_ms", duration)
                    .put("http.response.headers", sanitizeHeaders(response.headers))
                    .put("http.response.body", sanitizedBody)
                    .build(), endTime, TimeUnit.MILLISECONDS)

                // Call the standalone logHttpResponse method to log response details and full response body when enabled
                logHttpResponse(response, responseBodyString, duration)
                
                return@Interceptor response
                
            } catch (e: Exception) {
                span.recordException(e)
                span.setStatus(io.opentelemetry.api.trace.StatusCode.ERROR)
                span.addEvent("exception", io.opentelemetry.api.common.Attributes.builder()
                    .put("exception.type", e.javaClass.name)
                    .put("exception.message", e.message ?: "")
                    .put("exception.stacktrace", e.stackTraceToString())
                    .build(), System.currentTimeMillis(), TimeUnit.MILLISECONDS)

                // Call the standalone logHttpException method to log exception details
                logHttpException(request, e)

                throw e
            } finally {
                scope.close()
                val endTime = System.currentTimeMillis()
                span.end(endTime, TimeUnit.MILLISECONDS)
            }
        }
    }
}
