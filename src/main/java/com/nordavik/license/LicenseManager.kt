package com.nordavik.license

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * License Manager
 * 
 * HOW IT WORKS:
 * 1. App ships with an initial expiration date (hardcoded)
 * 2. Valid activation codes extend the expiration by 30 days
 * 3. A master code is recognised by its SHA-256 hash
 * 4. Monthly codes are derived from an MD5 hash of the salt, year and month
 * 
 * CODE FORMAT: NONO-XXXX-XXXX
 */
@Singleton
class LicenseManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "LicenseManager"
        
        /**
         * Salt parts, joined with "-" to form the code salt
         */
        private val codeSaltParts = arrayOf("SALT_PART_1", "SALT_PART_2", "SALT_PART_3", "SALT_PART_4")
        
        // Store to persist the activated expiry date and last used code
        private const val PREFS_NAME = "NordaVikLicense"
        private const val KEY_EXPIRY_DATE = "expiry_date"
        private const val KEY_ACTIVATION_CODE = "last_activation_code"
        
        // Initial expiration date
        private const val INITIAL_EXPIRY_DATE = "2026-04-15"
        private const val MASTER_CODE_HASH = "c733270cbae4877150a8dae9c2ce23a58c30cb334735e08e081b469598b5073e"
        
        // How many days each activation code adds
        private const val EXTENSION_DAYS = 30
    }
    
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    
    private fun getCodeSalt(): String {
        // Reassemble salt at runtime
        return codeSaltParts.joinToString("-")
    }
    
    /**
     * Compute SHA-256 hash of a string
     */
    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray())
        return hashBytes.joinToString("") { "%02x".format(it) }
    }
    
    /**
     * Check if the current license is still valid
     */
    fun isLicenseValid(): Boolean {
        val expiryDate = getExpiryDate()
        val today = Date()
        val valid = today.before(expiryDate)
        Log.d(TAG, "License check: valid=$valid, expires=${dateFormat.format(expiryDate)}")
        return valid
    }
    
    /**
     * Get the current expiry date
     */
    fun getExpiryDate(): Date {
        val savedDate = prefs.getString(KEY_EXPIRY_DATE, null)
        return if (savedDate != null) {
            try {
                dateFormat.parse(savedDate) ?: getInitialExpiryDate()
            } catch (e: Exception) {
                getInitialExpiryDate()
            }
        } else {
            // First time - use initial expiry and save it
            val initial = getInitialExpiryDate()
            prefs.edit().putString(KEY_EXPIRY_DATE, dateFormat.format(initial)).apply()
            initial
        }
    }
    
    /**
     * Get days remaining until expiry
     */
    fun getDaysRemaining(): Int {
        val expiry = getExpiryDate()
        val today = Date()
        val diffInMillis = expiry.time - today.time
        return (diffInMillis / (1000 * 60 * 60 * 24)).toInt().coerceAtLeast(0)
    }
    
    /**
     * Get formatted expiry string for display
     */
    fun getExpiryDateFormatted(): String {
        val format = SimpleDateFormat("MMMM d, yyyy", Locale.US)
        return format.format(getExpiryDate())
    }
    
    /**
     * Attempt to activate with a code
     * @return ActivationResult indicating success/failure
     */
    fun activateWithCode(code: String): ActivationResult {
        val normalizedCode = code.trim().uppercase()
        
        // Check if this code was already used
        val lastUsedCode = prefs.getString(KEY_ACTIVATION_CODE, null)
        if (lastUsedCode == normalizedCode) {
            return ActivationResult.AlreadyUsed
        }
        
        // Validate the code
        if (!isValidCode(normalizedCode)) {
            Log.w(TAG, "Invalid activation code attempted")
            return ActivationResult.Invalid
        }
        
        // Extend the expiry date
        val currentExpiry = getExpiryDate()
        val today = Date()
        
        // If already expired, extend from today. Otherwise, extend from current expiry
        val baseDate = if (today.after(currentExpiry)) today else currentExpiry
        
        val calendar = Calendar.getInstance()
        calendar.time = baseDate
        calendar.add(Calendar.DAY_OF_YEAR, EXTENSION_DAYS)
        val newExpiry = calendar.time
        
        // Save new expiry and code
        prefs.edit()
            .putString(KEY_EXPIRY_DATE, dateFormat.format(newExpiry))
            .putString(KEY_ACTIVATION_CODE, normalizedCode)
            .apply()
        
        Log.i(TAG, "License extended to ${dateFormat.format(newExpiry)}")
        return ActivationResult.Success(newExpiry)
    }
    
    /**
     * Validate activation code format and correctness
     */
    private fun isValidCode(code: String): Boolean {
        // Check if it's the master code (SHA-256 hash of the code)
        if (sha256(code) == MASTER_CODE_HASH) {
            return true
        }

        // Expected format: NONO-XXXX-XXXX (Uppercase alphanumeric)
        val codeRegex = Regex("NONO-[A-Z0-9]{4}-[A-Z0-9]{4}")
        if (!codeRegex.matches(code)) return false
        
        // Accept codes for the current month, the following months and the previous month
        val calendar = Calendar.getInstance()
        
        // Try current month and 3 months ahead (total 4 months forward)
        val bufferMonths = 4
        repeat(bufferMonths) {
            val validCode = generateCodeForMonth(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)
            )
            if (code == validCode) return true
            calendar.add(Calendar.MONTH, 1)
        }

        // Also allow previous month
        calendar.time = java.util.Date()
        calendar.add(Calendar.MONTH, -1)
        val previousMonthCode = generateCodeForMonth(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH)
        )
        return code == previousMonthCode
    }
    
    /**
     * Generate the activation code for a specific month/year
     * FORMAT: NONO-XXXX-XXXX
     */
    fun generateCodeForMonth(year: Int, month: Int): String {
        val rawCode = md5("${getCodeSalt()}-$year-$month")
        val part1 = rawCode.substring(0, 4).uppercase()
        val part2 = rawCode.substring(4, 8).uppercase()
        return "NONO-$part1-$part2"
    }
    
    /**
     * Generate codes for upcoming months
     */
    fun generateUpcomingCodes(months: Int = 6): List<Pair<String, String>> {
        val codes = mutableListOf<Pair<String, String>>()
        val calendar = Calendar.getInstance()
        val monthFormat = SimpleDateFormat("MMMM yyyy", Locale.US)
        
        repeat(months) {
            val code = generateCodeForMonth(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)
            )
            codes.add(monthFormat.format(calendar.time) to code)
            calendar.add(Calendar.MONTH, 1)
        }
        return codes
    }
    
    private fun getInitialExpiryDate(): Date {
        return try {
            dateFormat.parse(INITIAL_EXPIRY_DATE) ?: Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000)
        } catch (e: Exception) {
            // Fallback: 30 days from now
            Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000)
        }
    }
    
    /**
     * Compute MD5 hash of a string
     */
    private fun md5(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        val hashBytes = digest.digest(input.toByteArray())
        return hashBytes.joinToString("") { "%02x".format(it) }
    }
    
    sealed class ActivationResult {
        data class Success(val newExpiry: Date) : ActivationResult()
        object AlreadyUsed : ActivationResult()
        object Invalid : ActivationResult()
    }
}
