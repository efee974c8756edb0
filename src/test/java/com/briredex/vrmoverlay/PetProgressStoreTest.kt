/*
 * Robolectric tests for PetProgressStore, which keeps level, exp, coins, streaks and daily quotas
 * in the "pet_progress_v1" preferences. Most tests seed state by writing those keys through
 * `saved` and then call the store. This works because the store's results follow such writes.
 * RewardResult reports whether a reward was granted and what it paid, and snapshot() reads back
 * the stored totals.
 */
package com.briredex.vrmoverlay

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PetProgressStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val saved = app.getSharedPreferences("pet_progress_v1", Context.MODE_PRIVATE)
    private val store = PetProgressStore(app)

    private fun daysAgo(days: Int): String {
        // Multiplying by a Long keeps days times 86,400,000 from overflowing Int. The result is
        // the local calendar date, in the form the store saves.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - days * 86_400_000L))
    }

    /**
     * Packs granted, coins and exp so one assertion checks a whole payout.
     */
    private fun PetProgressStore.RewardResult.paid() = Triple(granted, coins, exp)

    @Test
    fun snapshotStartsAtLevelOneWithFullQuotas() {
        val snapshot = store.snapshot()
        assertEquals(listOf(1, 0, 45, 0), listOf(snapshot.level, snapshot.exp, snapshot.expToNext, snapshot.coins))
        assertEquals(3 to 3, snapshot.jumpRewardsRemainingToday to snapshot.stairRewardsRemainingToday)
        assertFalse(snapshot.dailyLoginClaimed)
    }

    @Test
    fun dailyLoginPaysOnceADay() {
        assertEquals(Triple(true, 30, 35), store.claimDailyLogin().paid())
        val second = store.claimDailyLogin()
        assertEquals(Triple(false, 0, 0), second.paid())
        assertEquals("今天已经领取过登录奖励", second.message)
        assertEquals(30 to 1, store.snapshot().coins to store.snapshot().loginStreak)
    }

    @Test
    fun loginStreakGrowsAfterYesterdayAndResetsAfterAGap() {
        saved.edit().putString("last_login_day", daysAgo(1)).putInt("login_streak", 6).apply()
        // Continuing a 6-day streak pays 48 coins and 65 exp, against the 30 and 35 paid on a
        // first day.
        assertEquals(Triple(true, 48, 65), store.claimDailyLogin().paid())
        assertEquals(7, store.snapshot().loginStreak)

        // Only the date moves back; two days ago breaks the streak, so it restarts at 1 with base
        // pay.
        saved.edit().putString("last_login_day", daysAgo(2)).apply()
        assertEquals(Triple(true, 30, 35), store.claimDailyLogin().paid())
        assertEquals(1, store.snapshot().loginStreak)
    }

    @Test
    fun loginStreakGrowsTheHourAfterAShortDaylightSavingDay() {
        // A zone whose clocks went forward at 01:00 yesterday, where it is now 00:30.
        val hour = 3_600_000
        val now = System.currentTimeMillis()
        // floorMod keeps the offset in 0 to 24 hours, so standard time here reads 23:30. With the
        // extra hour added in "summer", it reads 00:30.
        val raw = Math.floorMod(-hour / 2 - now, 24L * hour).toInt()
        val yesterday = GregorianCalendar(SimpleTimeZone(raw + hour, "summer")).apply { timeInMillis = now; add(Calendar.DATE, -1) }
        val dayBefore = (yesterday.clone() as Calendar).apply { add(Calendar.DATE, -1) }
        val original = TimeZone.getDefault()
        // Day-of-week 0 makes both rules exact dates: daylight time starts at 01:00 yesterday and
        // ends at 01:00 the day before. So it is in force now, and yesterday lasted 23 hours.
        // Yesterday's midnight is then only 23.5 hours back, and counting whole 24-hour spans
        // would give zero days.
        TimeZone.setDefault(SimpleTimeZone(raw, "shifting", yesterday[Calendar.MONTH], yesterday[Calendar.DATE], 0, hour,
            dayBefore[Calendar.MONTH], dayBefore[Calendar.DATE], 0, hour, hour))
        try {
            saved.edit().putString("last_login_day", String.format(Locale.US, "%tF", yesterday)).putInt("login_streak", 6).apply()
            // A new store is built after the default zone changes.
            PetProgressStore(app).claimDailyLogin()
            assertEquals(7, store.snapshot().loginStreak)
        } finally {
            TimeZone.setDefault(original)
        }
    }

    @Test
    fun pomodoroPaysClampedMinutesAndEachFocusStepOnce() {
        assertEquals(Triple(true, 60, 93), store.awardPomodoro(25).paid())
        // 500 minutes is capped at 180: today's total becomes 25 + 180 = 205. The call also pays a
        // focus-step bonus on top of 70 coins and 110 exp.
        val long = store.awardPomodoro(500)
        assertEquals(Triple(true, 70 + 115, 110 + 145), long.paid())
        assertTrue(long.message.contains("今日累计 205 分钟，阶段奖励 +115 金币，+145 经验"))
        // Zero minutes still counts as 1, raising the total to 206.
        assertEquals(Triple(true, 12, 21), store.awardPomodoro(0).paid())
        val snapshot = store.snapshot()
        assertEquals(listOf(206, 3, 3), listOf(snapshot.todayFocusMinutes, snapshot.focusRewardsClaimedToday, snapshot.pomodoroCompleted))
    }

    @Test
    fun jumpRewardsStopAfterThreeADayAndZeroScoresCostNone() {
        // A negative score pays nothing and leaves the quota untouched.
        assertEquals(Triple(false, 0, 0), store.awardJumpGame(-5).paid())
        assertEquals(3, store.snapshot().jumpRewardsRemainingToday)
        assertEquals(Triple(true, 10, 18), store.awardJumpGame(1).paid())
        assertEquals(Triple(true, 80, 130), store.awardJumpGame(25).paid())
        store.awardJumpGame(2)
        // The fourth claim is refused, but the best score still rises to 30.
        val fourth = store.awardJumpGame(30)
        assertFalse(fourth.granted)
        assertEquals("今天跳一跳奖励已领完（3/3），可以继续玩，最高分已记录", fourth.message)
        assertEquals(30 to 30, fourth.bestJumpScore to store.snapshot().bestJumpScore)
        assertEquals(0, store.snapshot().jumpRewardsRemainingToday)
    }

    @Test
    fun stairRewardsFollowTheirOwnQuota() {
        // This spends one jump reward, so the stair quota can be shown to be separate.
        store.awardJumpGame(7)
        assertEquals(Triple(false, 0, 0), store.awardStairGame(0).paid())
        assertEquals(Triple(true, 8, 15), store.awardStairGame(1).paid())
        store.awardStairGame(40)
        store.awardStairGame(2)
        val fourth = store.awardStairGame(3)
        assertFalse(fourth.granted)
        assertEquals(7, fourth.bestJumpScore)
        val snapshot = store.snapshot()
        assertEquals(listOf(40, 0, 2), listOf(snapshot.bestStairScore, snapshot.stairRewardsRemainingToday, snapshot.jumpRewardsRemainingToday))
    }

    @Test
    fun purchaseRefusesUnknownItemsAndShortBalancesAndSpendsOnSuccess() {
        assertEquals("这个商品暂时不存在", store.purchaseItem("pizza").message)
        saved.edit().putInt("coins", 40).apply()
        // 40 coins are 5 short, so cake costs 45; fruit later costs 28, leaving 12.
        val short = store.purchaseItem("cake")
        assertEquals(Triple(false, 0, 0), short.paid())
        assertEquals("金币不够，还差 5", short.message)
        assertEquals(Triple(true, -28, 45), store.purchaseItem("fruit").paid())
        assertEquals(12, store.snapshot().coins)
    }

    @Test
    fun oneAwardCanRaiseSeveralLevels() {
        saved.edit().putInt("coins", 70).apply()
        // The 130 exp covers level 1's 45 and level 2's 55, leaving 30 toward level 4.
        val result = store.purchaseItem("berry_cake")
        assertEquals(listOf(1, 3, 2), listOf(result.levelBefore, result.levelAfter, result.leveledUp))
        assertEquals("喂了草莓蛋糕，+130 经验，升到 Lv.3", result.message)
        assertEquals(3 to 30, store.snapshot().level to store.snapshot().exp)
    }

    @Test
    fun levelCapDropsExtraExp() {
        // Level 99 needs 3277 exp, so 3200 is close to the cap.
        saved.edit().putInt("level", 99).putInt("exp", 3200).putInt("coins", 100).apply()
        assertEquals(100, store.purchaseItem("cake").levelAfter)
        store.purchaseItem("donut")
        val snapshot = store.snapshot()
        // At level 100, exp and expToNext stay 0, while totalExp still reaches 115.
        assertEquals(listOf(100, 0, 0, 115), listOf(snapshot.level, snapshot.exp, snapshot.expToNext, snapshot.totalExp))
    }

    @Test
    fun expNeededFollowsTheCurve() {
        // Level 0 costs the same as level 1, and level 100 costs nothing.
        assertEquals(listOf(45, 45, 76, 295, 313, 3277, 0), listOf(0, 1, 4, 20, 21, 99, 100).map { store.expNeededForLevel(it) })
    }

    @Test
    fun levelUnlocksFollowTheCurrentLevel() {
        saved.edit().putInt("level", 5).apply()
        // A level unlocks at the current level, not above it.
        assertTrue(store.isLevelUnlocked(5))
        assertFalse(store.isLevelUnlocked(6))
    }
}
