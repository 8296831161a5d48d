package com.nordavik.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationSnoozeManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "notification_snooze"
        private const val KEY_SNOOZE_UNTIL = "snooze_until_timestamp"
        private const val KEY_DISMISS_COUNT = "dismiss_count"
        private const val KEY_LAST_DISMISS_TIME = "last_dismiss_time"
        private const val KEY_LAST_NOTIF_PREFIX = "last_notif_"
        private const val KEY_OVERRIDE_SYSTEM_DND = "override_system_dnd"

        // 알림 타입별 최소 쿨다운 (2시간)
        private const val NOTIFICATION_COOLDOWN_MS = 2 * 60 * 60 * 1000L

        // 자동 무음 시간 (8시간)
        private const val AUTO_SNOOZE_DURATION_MS = 8 * 60 * 60 * 1000L

        // 자동 무음 트리거: 3회 연속 무시
        private const val AUTO_SNOOZE_THRESHOLD = 3
        private const val AUTO_SNOOZE_WINDOW_MS = 30 * 60 * 1000L // 30분 내 3회
    }

    // ==================== 쿨다운 체크 ====================

    enum class NotificationType {
        HUNGER, ENERGY, POOP, SICK, NEGLECT
    }

    /**
     * 알림 전송 가능 여부 확인 (쿨다운 체크)
     */
    fun canSendNotification(type: NotificationType): Boolean {
        // A type with no record reads 0, so its first notification always passes the cooldown.
        val lastNotifTime = prefs.getLong(KEY_LAST_NOTIF_PREFIX + type.name, 0L)
        val now = System.currentTimeMillis()
        return (now - lastNotifTime) >= NOTIFICATION_COOLDOWN_MS
    }

    /**
     * 알림 전송 기록
     */
    fun markNotificationSent(type: NotificationType) {
        prefs.edit()
            .putLong(KEY_LAST_NOTIF_PREFIX + type.name, System.currentTimeMillis())
            .apply()
    }

    /**
     * 알림 타입별 쿨다운 남은 시간 (ms)
     */
    fun getCooldownRemainingMs(type: NotificationType): Long {
        val lastNotifTime = prefs.getLong(KEY_LAST_NOTIF_PREFIX + type.name, 0L)
        val elapsed = System.currentTimeMillis() - lastNotifTime
        return (NOTIFICATION_COOLDOWN_MS - elapsed).coerceAtLeast(0)
    }

    // ==================== 무음 모드 ====================

    /**
     * 무음 모드 여부 확인
     */
    fun isSnoozed(): Boolean {
        val snoozeUntil = prefs.getLong(KEY_SNOOZE_UNTIL, 0L)
        // 0 marks that no snooze is set.
        if (snoozeUntil == 0L) return false

        val now = System.currentTimeMillis()
        if (now >= snoozeUntil) {
            // 무음 시간 만료
            clearSnooze()
            return false
        }
        return true
    }

    /**
     * 무음 모드 만료 시각 (timestamp)
     */
    fun getSnoozeUntil(): Long {
        return prefs.getLong(KEY_SNOOZE_UNTIL, 0L)
    }

    /**
     * 무음 모드 남은 시간 (ms)
     */
    fun getSnoozeRemainingMs(): Long {
        // isSnoozed() runs first so an expired snooze is cleared rather than reported. The clamp
        // covers time passing between the two reads.
        if (!isSnoozed()) return 0L
        return (getSnoozeUntil() - System.currentTimeMillis()).coerceAtLeast(0)
    }

    /**
     * 무음 모드 남은 시간 (포맷팅)
     * 예: "7h 45m" 또는 "23m"
     */
    fun getSnoozeRemainingFormatted(): String {
        val remainingMs = getSnoozeRemainingMs()
        if (remainingMs == 0L) return ""

        // Example: 27,900,000 ms gives 7h and 45m. 30,000 ms gives 0h 0m, so it shows "< 1m".
        val hours = remainingMs / (1000 * 60 * 60)
        val minutes = (remainingMs % (1000 * 60 * 60)) / (1000 * 60)

        return when {
            hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
            hours > 0 -> "${hours}h"
            minutes > 0 -> "${minutes}m"
            else -> "< 1m"
        }
    }

    /**
     * 무음 모드 설정 (수동)
     *
     * @param durationMs 무음 지속 시간 (ms)
     */
    fun snooze(durationMs: Long) {
        // A zero or negative duration sets a time already past, which the next isSnoozed() clears.
        val snoozeUntil = System.currentTimeMillis() + durationMs
        prefs.edit()
            .putLong(KEY_SNOOZE_UNTIL, snoozeUntil)
            .apply()
    }

    /**
     * 8시간 무음 모드
     */
    fun snooze8Hours() {
        snooze(AUTO_SNOOZE_DURATION_MS)
    }

    /**
     * 오전 8시까지 무음
     */
    fun snoozeUntilTomorrow() {
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis

        // Always the next calendar day at 08:00 local time. Called at 23:00 this snoozes 9h;
        // called at 01:00 it snoozes 31h.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val durationMs = calendar.timeInMillis - now
        snooze(durationMs)
    }

    /**
     * 무음 모드 해제
     */
    fun clearSnooze() {
        // The last dismissal time is kept, so a dismissal within 30 minutes counts from 1 after
        // this.
        prefs.edit()
            .putLong(KEY_SNOOZE_UNTIL, 0L)
            .putInt(KEY_DISMISS_COUNT, 0)
            .apply()
    }

    // ==================== 자동 무음 트리거 ====================

    /**
     * 알림 무시 카운트 증가
     * 3회 연속 무시 시 자동으로 8시간 무음 모드 활성화
     *
     * @return 자동 무음 모드가 활성화되었는지 여부
     */
    fun trackDismissal(): Boolean {
        val now = System.currentTimeMillis()
        val lastDismissTime = prefs.getLong(KEY_LAST_DISMISS_TIME, 0L)
        var dismissCount = prefs.getInt(KEY_DISMISS_COUNT, 0)

        // 30분 이상 지났으면 카운트 리셋
        if (now - lastDismissTime > AUTO_SNOOZE_WINDOW_MS) {
            dismissCount = 0
        }

        dismissCount++
        prefs.edit()
            .putInt(KEY_DISMISS_COUNT, dismissCount)
            .putLong(KEY_LAST_DISMISS_TIME, now)
            .apply()

        // 3회 연속 무시 시 자동 무음 모드
        if (dismissCount >= AUTO_SNOOZE_THRESHOLD) {
            // Replaces any snooze already set, even a longer one, with 8h from now. The count is
            // zeroed so the next streak starts over.
            snooze(AUTO_SNOOZE_DURATION_MS)
            prefs.edit().putInt(KEY_DISMISS_COUNT, 0).apply()
            return true
        }

        return false
    }

    // ==================== 시스템 DND 우선권 ====================

    /**
     * 시스템 DND 무시 설정 (사용자가 '무음 모드 무시' 활성화 시)
     */
    fun shouldOverrideSystemDnd(): Boolean {
        return prefs.getBoolean(KEY_OVERRIDE_SYSTEM_DND, false)
    }

    /**
     * 시스템 DND 무시 설정 저장
     */
    fun setOverrideSystemDnd(override: Boolean) {
        prefs.edit()
            .putBoolean(KEY_OVERRIDE_SYSTEM_DND, override)
            .apply()
    }

    /**
     * 시스템 DND 모드 확인 (안드로이드 설정)
     */
    fun isSystemInDndMode(): Boolean {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Any filter other than ALL counts as DND, including UNKNOWN.
        return notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
    }

    // ==================== 종합 판정 ====================

    /**
     * 알림 전송 최종 판정
     *
     * @return true면 알림 전송 가능, false면 차단
     */
    fun shouldSendNotifications(): Boolean {
        // 1. 무음 모드 활성화 시 차단
        if (isSnoozed()) {
            return false
        }

        // 2. 시스템 DND 모드이고 오버라이드 설정 없음 차단
        if (!shouldOverrideSystemDnd() && isSystemInDndMode()) {
            return false
        }

        return true
    }
}
