package com.nordavik.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import kotlin.math.sqrt

/**
 * 3D 가속도계 및 자이로스코프 센서를 사용하여 디바이스 회전 및 흔들림을 감지합니다.
 *
 * - Android 센서 API 사용
 * - 방향 감지 (화면 위/아래)
 * - 시간 기반 필터링 (500ms 윈도우, 5샘플 안정성)
 * - 흔들림 패턴 감지 (싱글/더블/트리플 흔들림)
 * - 자이로스코프 회전 추적 (yaw, pitch, roll)
 *
 * @param context Android Context
 * @param onShakeDetected 특정 액션을 위한 콜백
 * @param onOrientationChanged 방향 변경을 위한 콜백 (기본값: null)
 * @param onGyroscopeUpdate 회전 앵글 업데이트를 위한 콜백 (기본값: null)
 */
class ShakeDetector(
    private val context: Context,
    private val onShakeDetected: (ShakeAction) -> Unit,
    private val onOrientationChanged: ((OrientationState) -> Unit)? = null,
    private val onGyroscopeUpdate: ((GyroscopeData) -> Unit)? = null
) : SensorEventListener {

    enum class ShakeAction {
        WAKE_UP,        // 싱글 흔들림 -> 펫 기상
        PLAY,           // 더블 흔들림 -> 놀이
        GET_ATTENTION,  // 부드러운 흔들림 -> 주의 환기
        CLEAN_SCREEN,   // 강한 흔들림 -> 얼룩/똥 닦기
        SURPRISE,       // 트리플 이상 흔들림 -> 놀람/행복
        DANCE,          // 격렬한 흔들림 -> 춤추기
        FEED_TREAT,
        TOGGLE_MODE
    }

    enum class OrientationState {
        FACE_UP,        // 화면이 위로 (정상)
        FACE_DOWN,      // 화면이 아래로 (뒤집힘)
        UNKNOWN
    }

    data class ShakeIntensity(
        val level: Level,
        val magnitude: Float
    ) {
        enum class Level {
            GENTLE,  // 약한 흔들림
            NORMAL,  // 보통 흔들림
            STRONG,  // 강한 흔들림
            VIOLENT  // 격렬한 흔들림
        }
    }

    data class GyroscopeData(
        val yaw: Float,     // 좌우 회전
        val pitch: Float,   // 위아래 기울움
        val roll: Float     // 기울임 회전
    )

    companion object {
        private const val TAG = "ShakeDetector"

        // 흔들림 감지를 위한 임계값
        private const val SHAKE_THRESHOLD = 12.0f      // 기본 감지
        private const val GENTLE_SHAKE_THRESHOLD = 8.0f   // 부드러운 흔들림 (쓰다듬기)
        private const val STRONG_SHAKE_THRESHOLD = 15.0f  // 강한 흔들림 (닦기)
        private const val VIOLENT_SHAKE_THRESHOLD = 20.0f // 격렬한 흔들림 (춤추기)

        // 타이밍 상수
        private const val SHAKE_COUNT_RESET_TIME = 2000L  // 리셋 전 2초
        private const val SHAKE_COOLDOWN_MS = 2000L       // 액션 간 2초 쿨다운
        private const val SHAKE_TIME_WINDOW = 500L        // 연속 흔들림을 위한 500ms 윈도우

        // 방향 안정성 버퍼
        private const val ORIENTATION_DEBOUNCE_MS = 1000L  // 1초 디바운스
        private const val STABILITY_SAMPLES = 5            // 안정성을 위한 5번 연속 읽기
        private const val FACE_DOWN_THRESHOLD = -8.5f    // 화면 아래
        private const val FACE_UP_THRESHOLD = -6.0f       // 화면 위

        // 자이로스코프 필터링
        private const val GYRO_SENSITIVITY = 3.0f
    }

    // 센서 매니저
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var gyroscope: Sensor? = null

    // 흔들림 감지 상태
    private var lastShakeTime = 0L
    private var shakeCount = 0

    // 방향 안정성 버퍼
    private val stabilityBuffer = mutableListOf<Boolean>()
    /**
     * This starts as face up, so currentOrientation stays UNKNOWN and no callback fires until
     * face-down has held for 5 samples.
     */
    private var lastStableState = false // true = face_down, false = face_up
    private var lastOrientationChangeTime = 0L

    // 현재 방향 (공개 프로퍼티)
    var currentOrientation = OrientationState.UNKNOWN
        private set

    // 자이로스코프 상태
    private var yaw = 0f    // Z축 회전 (좌우)
    private var pitch = 0f  // X축 회전 (위아래 기울움)
    private var roll = 0f   // Y축 회전 (기울임 회전)

    // 액션 쿨다운 시스템
    private var lastActionTime = 0L

    // 가속도계 추적
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var isFirstReading = true

    init {
        // This is null when the service is missing. Every sensor call then does nothing, and
        // isAvailable() is false.
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

        if (accelerometer == null) {
            Log.w(TAG, "Accelerometer sensor not available on this device")
        }
    }

    /**
     * 센서 감지 시작
     */
    fun start() {
        accelerometer?.let {
            sensorManager?.registerListener(
                this,
                it,
                SensorManager.SENSOR_DELAY_GAME
            )
            Log.d(TAG, "Shake detection started")
        } ?: Log.w(TAG, "Cannot start shake detection - no accelerometer")

        // 자이로스코프 리스너 등록 (사용 가능한 경우)
        gyroscope?.let {
            sensorManager?.registerListener(
                this,
                it,
                SensorManager.SENSOR_DELAY_GAME
            )
            Log.d(TAG, "Gyroscope tracking started")
        }
    }

    /**
     * 센서 감지 중지
     */
    fun stop() {
        // Both sensors are unregistered at once. reset() re-seeds the accelerometer baseline for
        // the next start but keeps gyroscope totals, orientation state and the action cooldown.
        sensorManager?.unregisterListener(this)
        reset()
        Log.d(TAG, "Sensor detection stopped")
    }

    /**
     * Both sensors report to this one listener, so events are routed by sensor type.
     */
    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> handleAccelerometer(event)
            Sensor.TYPE_GYROSCOPE -> handleGyroscope(event)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 필요 없음, 하지만 인터페이스를 위해 필요
    }

    /**
     * 가속도계 데이터를 처리하여 흔들림 및 방향 감지
     */
    private fun handleAccelerometer(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        // 첫 번째 읽기 처리
        if (isFirstReading) {
            lastX = x
            lastY = y
            lastZ = z
            isFirstReading = false
            return
        }

        // 방향 감지
        detectOrientation(z)

        // 흔들림 감지
        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ

        lastX = x
        lastY = y
        lastZ = z

        // Example: a jump of (10, 8, 6) between samples gives √200 ≈ 14.1, a NORMAL shake. A jump
        // of (9, 6, 5) gives √142 ≈ 11.9, a GENTLE one, and (6, 4, 3) gives √61 ≈ 7.8 and is ignored.
        val magnitude = sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)

        // Shakes from the gentle threshold up are counted; the level is graded below.
        if (magnitude > GENTLE_SHAKE_THRESHOLD) {
            val currentTime = System.currentTimeMillis()

            // 마지막 흔들림 후 2초가 지났으면 카운트 재설정
            if (currentTime - lastShakeTime > SHAKE_COUNT_RESET_TIME) {
                shakeCount = 0
            }

            // 연속 탐지의 경우 다른 시간 윈도우 사용
            val timeSinceLastShake = currentTime - lastShakeTime
            // Only samples under 500 ms apart raise the count, and a larger gap restarts it at 1.
            // Example: shakes at 0, 300 and 600 ms give counts 1, 2 and 3.
            if (timeSinceLastShake < SHAKE_TIME_WINDOW) {
                shakeCount++
            } else {
                shakeCount = 1
            }

            lastShakeTime = currentTime

            // 패턴 및 강도에 따라 처리
            val intensity = when {
                magnitude >= VIOLENT_SHAKE_THRESHOLD -> ShakeIntensity.Level.VIOLENT
                magnitude >= STRONG_SHAKE_THRESHOLD -> ShakeIntensity.Level.STRONG
                magnitude >= SHAKE_THRESHOLD -> ShakeIntensity.Level.NORMAL
                else -> ShakeIntensity.Level.GENTLE
            }

            handleShakePattern(shakeCount, intensity)
        }
    }

    /**
     * 자이로스코프 데이터를 처리하여 회전 추적
     */
    private fun handleGyroscope(event: SensorEvent) {
        // 디바이스 회전을 추적
        val rotationX = event.values[0] // Pitch 속도
        val rotationY = event.values[1] // Roll 속도
        val rotationZ = event.values[2] // Yaw 속도

        // 회전 각도 업데이트
        yaw += rotationZ * GYRO_SENSITIVITY
        pitch += rotationX * GYRO_SENSITIVITY
        roll += rotationY * GYRO_SENSITIVITY

        // 콜백 트리거
        onGyroscopeUpdate?.invoke(GyroscopeData(yaw, pitch, roll))
    }

    /**
     * 안정성 버퍼를 사용하여 디바이스 방향 감지
     */
    private fun detectOrientation(zValue: Float) {
        // 현재 상태 결정
        val currentState = when {
            // At rest, z reads about +9.8 face up and -9.8 face down. Between -8.5 and -6.0 the
            // last stable state is kept, so wobble near face-down does not flip it. Anything above
            // -6.0, including lying on a side, counts as face up.
            zValue < FACE_DOWN_THRESHOLD -> true  // face down - 명확하게 아래向
            zValue > FACE_UP_THRESHOLD -> false   // face up - 명확하게 위向
            else -> lastStableState               // 중간 영역 - 마지막 상태 유지
        }

        // 안정성 버퍼에 현재 상태 추가
        stabilityBuffer.add(currentState)

        // 버퍼 크기를 STABILITY_SAMPLES로 유지
        if (stabilityBuffer.size > STABILITY_SAMPLES) {
            stabilityBuffer.removeAt(0)
        }

        // 버퍼가 가득 찼을 때만 방향 변경 감지
        if (stabilityBuffer.size == STABILITY_SAMPLES) {
            // 모든 5개 읽기가 일관되게 같은 상태를 나타내는지 확인
            val isStable = stabilityBuffer.all { it == stabilityBuffer[0] }

            if (isStable) {
                val newStableState = stabilityBuffer[0]

                // 안정된 상태가 변경되었는지 확인
                if (newStableState != lastStableState) {
                    val currentTime = System.currentTimeMillis()

                    // 디바운스 확인: 마지막 변경 후 충분한 시간이 경과했는지 (1초)
                    if (currentTime - lastOrientationChangeTime > ORIENTATION_DEBOUNCE_MS) {
                        lastStableState = newStableState
                        lastOrientationChangeTime = currentTime

                        // 방향 결정 및 콜백 트리거 (오직 변경 시에만)
                        val newOrientation = if (newStableState) {
                            OrientationState.FACE_DOWN
                        } else {
                            OrientationState.FACE_UP
                        }

                        // 디버그 로그는 방향이 실제로 변경되었을 때만
                        if (newOrientation != currentOrientation) {
                            currentOrientation = newOrientation

                            Log.d(TAG, "Orientation changed to: $newOrientation")
                            onOrientationChanged?.invoke(newOrientation)
                        }
                    }
                }
            }
        }
    }

    /**
     * 흔들림 패턴을 기반으로 액션 트리거
     */
    private fun handleShakePattern(count: Int, intensity: ShakeIntensity.Level) {
        Log.d(TAG, "Shake detected: count=$count, intensity=$intensity")

        val currentTime = System.currentTimeMillis()

        // 먼저 쿨다운 체크
        // The second and third shakes of a run continue its pattern and pass the cooldown, so a
        // double or triple shake follows the action of the single one.
        if (count !in 2..3 && currentTime - lastActionTime < SHAKE_COOLDOWN_MS) {
            Log.d(TAG, "Shake ignored - cooldown active (${SHAKE_COOLDOWN_MS - (currentTime - lastActionTime)}ms remaining)")
            return
        }

        // Count only chooses among NORMAL actions. STRONG and VIOLENT each map to one action
        // whatever the count.
        val action: ShakeAction? = when {
            // 싱글 보통 흔들림 -> 기상
            count == 1 && intensity == ShakeIntensity.Level.NORMAL -> {
                ShakeAction.WAKE_UP
            }

            // 더블 흔들림 -> 놀이
            count == 2 && intensity == ShakeIntensity.Level.NORMAL -> {
                ShakeAction.PLAY
            }

            // 트리플 이상 -> 놀람
            count >= 3 && intensity == ShakeIntensity.Level.NORMAL -> {
                ShakeAction.SURPRISE
            }

            // 강한 흔들림 -> 화면 닦기
            intensity == ShakeIntensity.Level.STRONG -> {
                ShakeAction.CLEAN_SCREEN
            }

            // 부드러운 흔들림 -> 주의 환기 (쓰다듬듯)
            intensity == ShakeIntensity.Level.GENTLE -> {
                ShakeAction.GET_ATTENTION
            }

            // 격렬한 흔들림 -> 춤추기 (기분 부스터)
            intensity == ShakeIntensity.Level.VIOLENT -> {
                ShakeAction.DANCE
            }

            else -> null
        }

        action?.let {
            // The cooldown starts only when an action is produced.
            lastActionTime = currentTime
            onShakeDetected(it)
        }
    }

    /**
     * 자이로스코프 회전 앵글 재설정/보정
     */
    fun calibrateGyroscope() {
        yaw = 0f
        pitch = 0f
        roll = 0f
        Log.d(TAG, "Gyroscope calibrated to current position")
    }

    /**
     * 현재 회전 앵글 가져오기
     */
    fun getGyroscopeData(): GyroscopeData {
        return GyroscopeData(yaw, pitch, roll)
    }

    /**
     * 감지기 재설정
     */
    private fun reset() {
        shakeCount = 0
        lastShakeTime = 0
        isFirstReading = true
    }

    /**
     * 이 감지기가 사용 가능한지 확인
     */
    fun isAvailable(): Boolean = accelerometer != null

    /**
     * 자이로스코프 사용 가능한지 확인
     */
    fun isGyroscopeAvailable(): Boolean = gyroscope != null
}
