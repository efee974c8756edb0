/*
 * Keeps a virtual pet's level, experience, coins, login streak, focus minutes and mini-game
 * records in one private SharedPreferences file. Every award or purchase first reads a Snapshot to
 * check eligibility. It then pays coins through addCoins and experience through addExpInternal,
 * which rolls level-ups using expNeededForLevel, and reports back a RewardResult carrying a
 * Chinese message. Daily limits work by storing a yyyy-MM-dd day key next to each counter;
 * snapshot treats a counter as zero whenever its key is not today, so resets happen on read with
 * nothing scheduled. Each step does its own read and apply, and later steps rely on seeing earlier
 * writes.
 */
package com.briredex.vrmoverlay

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import org.json.JSONObject

/**
 * Holds no progress in fields, so separate instances opened on the same preferences name read and
 * write the same values.
 */
class PetProgressStore(context: Context) {
    /**
     * Keeps the application context's preferences rather than the passed context, so the store
     * does not hold on to an Activity; MODE_PRIVATE limits the file to this app.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Day keys use the device's default time zone; Locale.US keeps the digits ASCII, so stored
     * keys compare equal as plain strings whatever the user's language.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Read-only view of all progress that never writes. Each stored value is clamped on the way
     * out, so a negative count reads as 0 and a level outside 1..MAX_LEVEL is pulled back into
     * range.
     */
    fun snapshot(): Snapshot {
        val level = cleanLevel(prefs.getInt(KEY_LEVEL, 1))
        // At the cap the stored exp is ignored and reported as 0, matching expToNext being 0
        // there.
        val exp = if (level >= MAX_LEVEL) 0 else prefs.getInt(KEY_EXP, 0).coerceAtLeast(0)
        // A count is trusted only when its stored day key equals today; otherwise it reads as 0
        // without being cleared. Clamping to the daily limit keeps the remaining count from going
        // negative.
        val jumpRewardsClaimedToday = if (prefs.getString(KEY_LAST_JUMP_REWARD_DAY, "") == todayKey()) {
            prefs.getInt(KEY_JUMP_REWARD_COUNT, 0).coerceIn(0, DAILY_JUMP_REWARD_LIMIT)
        } else {
            0
        }
        val stairRewardsClaimedToday = if (prefs.getString(KEY_LAST_STAIR_REWARD_DAY, "") == todayKey()) {
            prefs.getInt(KEY_STAIR_REWARD_COUNT, 0).coerceIn(0, DAILY_STAIR_REWARD_LIMIT)
        } else {
            0
        }
        val todayFocusMinutes = if (prefs.getString(KEY_FOCUS_DAY, "") == todayKey()) {
            prefs.getInt(KEY_FOCUS_MINUTES_TODAY, 0).coerceAtLeast(0)
        } else {
            0
        }
        // Shares KEY_FOCUS_DAY with the minutes above, so both reset together on a new day.
        val focusRewardMask = if (prefs.getString(KEY_FOCUS_DAY, "") == todayKey()) {
            prefs.getInt(KEY_FOCUS_REWARD_MASK, 0)
        } else {
            0
        }
        return Snapshot(
            level = level,
            exp = exp,
            expToNext = expNeededForLevel(level),
            coins = prefs.getInt(KEY_COINS, 0).coerceAtLeast(0),
            totalExp = prefs.getInt(KEY_TOTAL_EXP, 0).coerceAtLeast(0),
            loginStreak = prefs.getInt(KEY_LOGIN_STREAK, 0).coerceAtLeast(0),
            dailyLoginClaimed = prefs.getString(KEY_LAST_LOGIN_DAY, "") == todayKey(),
            pomodoroCompleted = prefs.getInt(KEY_POMODORO_COMPLETED, 0).coerceAtLeast(0),
            bestJumpScore = prefs.getInt(KEY_BEST_JUMP_SCORE, 0).coerceAtLeast(0),
            jumpRewardsClaimedToday = jumpRewardsClaimedToday,
            jumpRewardsRemainingToday = (DAILY_JUMP_REWARD_LIMIT - jumpRewardsClaimedToday).coerceAtLeast(0),
            bestStairScore = prefs.getInt(KEY_BEST_STAIR_SCORE, 0).coerceAtLeast(0),
            stairRewardsClaimedToday = stairRewardsClaimedToday,
            stairRewardsRemainingToday = (DAILY_STAIR_REWARD_LIMIT - stairRewardsClaimedToday).coerceAtLeast(0),
            todayFocusMinutes = todayFocusMinutes,
            focusRewardsClaimedToday = Integer.bitCount(focusRewardMask)
        )
    }

    /**
     * Grants the login reward once per day key. The streak grows only when the last claim was
     * exactly yesterday's key; any gap, or no stored day at all, restarts it at 1.
     */
    fun claimDailyLogin(): RewardResult {
        val today = todayKey()
        val before = snapshot()
        if (before.dailyLoginClaimed) {
            return RewardResult(
                granted = false,
                message = "今天已经领取过登录奖励",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = before.bestJumpScore
            )
        }

        val yesterday = dayOffsetKey(-1)
        val lastLoginDay = prefs.getString(KEY_LAST_LOGIN_DAY, "") ?: ""
        val nextStreak = if (lastLoginDay == yesterday) before.loginStreak + 1 else 1
        // bonusDays runs 0..6. Streak 1 gives 30 coins and 35 exp, streak 4 gives 39 and 50, and
        // streak 7 or longer caps at 48 and 65.
        val bonusDays = nextStreak.coerceAtMost(7) - 1
        val coins = 30 + bonusDays * 3
        val exp = 35 + bonusDays * 5

        // The claimed flag in snapshot comes only from KEY_LAST_LOGIN_DAY, which is written after
        // coins and exp.
        addCoins(coins)
        val levelResult = addExpInternal(exp)
        prefs.edit()
            .putString(KEY_LAST_LOGIN_DAY, today)
            .putInt(KEY_LOGIN_STREAK, nextStreak)
            .apply()

        val message = if (levelResult.leveledUp > 0) {
            "登录奖励 +$coins 金币，+$exp 经验，升到 Lv.${levelResult.levelAfter}"
        } else {
            "登录奖励 +$coins 金币，+$exp 经验"
        }
        return RewardResult(
            granted = true,
            message = message,
            coins = coins,
            exp = exp,
            levelBefore = levelResult.levelBefore,
            levelAfter = levelResult.levelAfter,
            leveledUp = levelResult.leveledUp,
            bestJumpScore = snapshot().bestJumpScore
        )
    }

    /**
     * Always grants. Minutes are clamped to 1..180, so 0 or negative input still pays the 1-minute
     * base of 12 coins and 21 exp. For example, 25 minutes gives 60 coins and 93 exp; 30 minutes
     * or more hits the 70-coin cap, and 31 or more hits the 110-exp cap. Milestone bonuses are
     * added on top and fall outside those caps.
     */
    fun awardPomodoro(minutes: Int): RewardResult {
        val safeMinutes = minutes.coerceIn(1, 180)
        val before = snapshot()
        val coins = (10 + safeMinutes * 2).coerceAtMost(70)
        val exp = (18 + safeMinutes * 3).coerceAtMost(110)
        val focusBonus = recordFocusMinutesAndBonus(safeMinutes)
        val totalCoins = coins + focusBonus.first
        val totalExp = exp + focusBonus.second
        addCoins(totalCoins)
        // The completed count is built from the snapshot taken on entry. KEY_LAST_POMODORO_AT is
        // written here but not read anywhere in this class.
        prefs.edit()
            .putInt(KEY_POMODORO_COMPLETED, before.pomodoroCompleted + 1)
            .putLong(KEY_LAST_POMODORO_AT, System.currentTimeMillis())
            .apply()
        val levelResult = addExpInternal(totalExp)

        // Takes a fresh snapshot so the reported total includes this session, which
        // recordFocusMinutesAndBonus has already stored.
        val bonusText = if (focusBonus.first > 0 || focusBonus.second > 0) {
            "；今日累计 ${snapshot().todayFocusMinutes} 分钟，阶段奖励 +${focusBonus.first} 金币，+${focusBonus.second} 经验"
        } else {
            "；今日累计 ${snapshot().todayFocusMinutes} 分钟"
        }
        val message = if (levelResult.leveledUp > 0) {
            "番茄钟完成 +$totalCoins 金币，+$totalExp 经验$bonusText，升到 Lv.${levelResult.levelAfter}"
        } else {
            "番茄钟完成 +$totalCoins 金币，+$totalExp 经验$bonusText"
        }
        return RewardResult(
            granted = true,
            message = message,
            coins = totalCoins,
            exp = totalExp,
            levelBefore = levelResult.levelBefore,
            levelAfter = levelResult.levelAfter,
            leveledUp = levelResult.leveledUp,
            bestJumpScore = snapshot().bestJumpScore
        )
    }

    /**
     * The best score is saved before any eligibility check, so a record counts even when the day's
     * rewards are used up or the score is 0.
     */
    fun awardJumpGame(score: Int): RewardResult {
        val safeScore = score.coerceAtLeast(0)
        val before = snapshot()
        val nextBestScore = max(before.bestJumpScore, safeScore)
        prefs.edit()
            .putInt(KEY_BEST_JUMP_SCORE, nextBestScore)
            .putLong(KEY_LAST_JUMP_REWARD_AT, System.currentTimeMillis())
            .apply()

        // A score of 0 (negative input is clamped to 0) returns before the daily count is touched,
        // so it never uses up a reward.
        if (safeScore <= 0) {
            return RewardResult(
                granted = false,
                message = "本局 0 分，不消耗今日跳一跳奖励次数",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = nextBestScore
            )
        }

        // Remaining comes from the entry snapshot, which already reads as the full limit when the
        // stored reward day is not today.
        if (before.jumpRewardsRemainingToday <= 0) {
            return RewardResult(
                granted = false,
                message = "今天跳一跳奖励已领完（$DAILY_JUMP_REWARD_LIMIT/$DAILY_JUMP_REWARD_LIMIT），可以继续玩，最高分已记录",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = nextBestScore
            )
        }

        // Pay is linear with caps. Score 10 gives 46 coins and 72 exp; coins cap at 80 from score
        // 19 and exp at 130 from score 20.
        val coins = (6 + safeScore * 4).coerceAtMost(80)
        val exp = (12 + safeScore * 6).coerceAtMost(130)
        // Stored together with today's key so that snapshot trusts this count. A stale day had
        // already read as 0, so the first paid round of a new day stores 1.
        val nextClaimedCount = before.jumpRewardsClaimedToday + 1
        addCoins(coins)
        prefs.edit()
            .putString(KEY_LAST_JUMP_REWARD_DAY, todayKey())
            .putInt(KEY_JUMP_REWARD_COUNT, nextClaimedCount)
            .putLong(KEY_LAST_JUMP_REWARD_AT, System.currentTimeMillis())
            .apply()
        val levelResult = addExpInternal(exp)

        val message = if (levelResult.leveledUp > 0) {
            "小游戏 +$coins 金币，+$exp 经验，升到 Lv.${levelResult.levelAfter}（今日 ${nextClaimedCount}/$DAILY_JUMP_REWARD_LIMIT）"
        } else {
            "小游戏 +$coins 金币，+$exp 经验（今日 ${nextClaimedCount}/$DAILY_JUMP_REWARD_LIMIT）"
        }
        return RewardResult(
            granted = true,
            message = message,
            coins = coins,
            exp = exp,
            levelBefore = levelResult.levelBefore,
            levelAfter = levelResult.levelAfter,
            leveledUp = levelResult.leveledUp,
            bestJumpScore = nextBestScore
        )
    }

    /**
     * Follows the same flow as awardJumpGame but uses the stair best score and stair daily
     * counters. The best score is recorded first, and 0 scores or an exhausted day return without
     * paying.
     */
    fun awardStairGame(score: Int): RewardResult {
        val safeScore = score.coerceAtLeast(0)
        val before = snapshot()
        val nextBestScore = max(before.bestStairScore, safeScore)
        prefs.edit()
            .putInt(KEY_BEST_STAIR_SCORE, nextBestScore)
            .putLong(KEY_LAST_STAIR_REWARD_AT, System.currentTimeMillis())
            .apply()

        if (safeScore <= 0) {
            return RewardResult(
                granted = false,
                message = "本局 0 分，不消耗今日下楼梯奖励次数",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = before.bestJumpScore
            )
        }

        if (before.stairRewardsRemainingToday <= 0) {
            return RewardResult(
                granted = false,
                message = "今天下楼梯奖励已领完（$DAILY_STAIR_REWARD_LIMIT/$DAILY_STAIR_REWARD_LIMIT），可以继续玩，最高分已记录",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = before.bestJumpScore
            )
        }

        // Score 10 pays 35 coins and 60 exp; coins reach the 80 cap at score 25 and exp reaches
        // 130 at score 24.
        val coins = (5 + safeScore * 3).coerceAtMost(80)
        val exp = (10 + safeScore * 5).coerceAtMost(130)
        val nextClaimedCount = before.stairRewardsClaimedToday + 1
        addCoins(coins)
        prefs.edit()
            .putString(KEY_LAST_STAIR_REWARD_DAY, todayKey())
            .putInt(KEY_STAIR_REWARD_COUNT, nextClaimedCount)
            .putLong(KEY_LAST_STAIR_REWARD_AT, System.currentTimeMillis())
            .apply()
        val levelResult = addExpInternal(exp)

        val message = if (levelResult.leveledUp > 0) {
            "下楼梯 +$coins 金币，+$exp 经验，升到 Lv.${levelResult.levelAfter}（今日 ${nextClaimedCount}/$DAILY_STAIR_REWARD_LIMIT）"
        } else {
            "下楼梯 +$coins 金币，+$exp 经验（今日 ${nextClaimedCount}/$DAILY_STAIR_REWARD_LIMIT）"
        }
        return RewardResult(
            granted = true,
            message = message,
            coins = coins,
            exp = exp,
            levelBefore = levelResult.levelBefore,
            levelAfter = levelResult.levelAfter,
            leveledUp = levelResult.leveledUp,
            bestJumpScore = before.bestJumpScore
        )
    }

    /**
     * Spends coins on a catalog item from shopItems and turns it into exp. Unknown ids and short
     * balances return without changing anything.
     */
    fun purchaseItem(itemId: String): RewardResult {
        val item = shopItems.firstOrNull { it.id == itemId }
        val before = snapshot()
        if (item == null) {
            return RewardResult(
                granted = false,
                message = "这个商品暂时不存在",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = before.bestJumpScore
            )
        }
        // Example: 30 coins against the 70-coin berry_cake reports 40 missing.
        if (before.coins < item.price) {
            return RewardResult(
                granted = false,
                message = "金币不够，还差 ${item.price - before.coins}",
                coins = 0,
                exp = 0,
                levelBefore = before.level,
                levelAfter = before.level,
                leveledUp = 0,
                bestJumpScore = before.bestJumpScore
            )
        }

        // The balance was just checked against the price, so the zero floor in addCoins does not
        // clip this deduction.
        addCoins(-item.price)
        val levelResult = addExpInternal(item.exp)
        val message = if (levelResult.leveledUp > 0) {
            "喂了${item.name}，+${item.exp} 经验，升到 Lv.${levelResult.levelAfter}"
        } else {
            "喂了${item.name}，+${item.exp} 经验"
        }
        // coins is reported as a negative delta here, unlike the award methods.
        return RewardResult(
            granted = true,
            message = message,
            coins = -item.price,
            exp = item.exp,
            levelBefore = levelResult.levelBefore,
            levelAfter = levelResult.levelAfter,
            leveledUp = levelResult.leveledUp,
            bestJumpScore = before.bestJumpScore
        )
    }

    /**
     * Piecewise curve using integer division. Up to level 20 it is 35 + 10·level + (level−1)²/6,
     * so level 1 needs 45 and level 20 needs 35+200+60=295. Above 20 it continues from 295 with n
     * = level−20: 295 + 18n + n²/4, so level 21 needs 313 and level 99 needs 295+1422+1560=3277.
     * Level MAX_LEVEL needs 0, which stops the loop in addExpInternal.
     */
    fun expNeededForLevel(level: Int): Int {
        val safeLevel = cleanLevel(level)
        if (safeLevel >= MAX_LEVEL) return 0
        val soft = 35 + safeLevel * 10 + (safeLevel - 1) * (safeLevel - 1) / 6
        if (safeLevel <= 20) return soft
        val levelsAboveSoftCap = safeLevel - 20
        return 295 + levelsAboveSoftCap * 18 + levelsAboveSoftCap * levelsAboveSoftCap / 4
    }

    /**
     * Compares against the clamped stored level, so a requirement of 1 or less is always met and
     * one above MAX_LEVEL never is.
     */
    fun isLevelUnlocked(requiredLevel: Int): Boolean {
        return snapshot().level >= requiredLevel
    }

    /**
     * Read-modify-write on the raw stored coins, floored at 0. apply updates the in-memory
     * preferences at once, so a later read in the same call chain sees the new balance before it
     * reaches disk.
     */
    private fun addCoins(delta: Int) {
        val current = prefs.getInt(KEY_COINS, 0)
        prefs.edit()
            .putInt(KEY_COINS, (current + delta).coerceAtLeast(0))
            .apply()
    }

    /**
     * Adds exp and rolls over as many level-ups as it covers; negative amounts add nothing.
     * Example: level 1 with 30 exp plus 80 makes 110. Subtracting 45 gives level 2 at 65, and
     * subtracting 55 gives level 3 at 10. That is below level 3's 65, so gained is 2.
     */
    private fun addExpInternal(amount: Int): LevelResult {
        val before = snapshot()
        var level = before.level
        var exp = before.exp + amount.coerceAtLeast(0)
        var gained = 0

        while (level < MAX_LEVEL) {
            val needed = expNeededForLevel(level)
            if (needed <= 0 || exp < needed) break
            exp -= needed
            level += 1
            gained += 1
        }
        // Exp past the cap is discarded, but the full amount still counts toward KEY_TOTAL_EXP
        // below.
        if (level >= MAX_LEVEL) {
            exp = 0
        }

        prefs.edit()
            .putInt(KEY_LEVEL, level)
            .putInt(KEY_EXP, exp.coerceAtLeast(0))
            .putInt(KEY_TOTAL_EXP, prefs.getInt(KEY_TOTAL_EXP, 0).coerceAtLeast(0) + amount.coerceAtLeast(0))
            .apply()

        return LevelResult(before.level, level, gained)
    }

    /**
     * Also applied to caller input in expNeededForLevel, so out-of-range levels there behave like
     * 1 or MAX_LEVEL.
     */
    private fun cleanLevel(value: Int): Int = value.coerceIn(1, MAX_LEVEL)

    /**
     * Gives the calendar day in the device's zone at call time; every daily reset here is detected
     * by comparing these strings.
     */
    private fun todayKey(): String = dayFormat.format(Date())

    private fun dayOffsetKey(offsetDays: Int): String {
        // Moves by calendar days in the key's time zone, so a 23- or 25-hour day at a daylight
        // saving change still counts as one day.
        val calendar = Calendar.getInstance(dayFormat.timeZone).apply { add(Calendar.DATE, offsetDays) }
        return dayFormat.format(calendar.time)
    }

    /**
     * Adds minutes to today's running total and pays each milestone in FOCUS_REWARD_STEPS the
     * first time the total reaches it. Example: 20 stored minutes plus 25 makes 45, which crosses
     * 30 for +20 coins and +25 exp; a later 25 makes 70 and pays the 60 step. A single 130-minute
     * session from zero pays all three steps, 115 coins and 145 exp. A new day key discards both
     * the total and the mask.
     */
    private fun recordFocusMinutesAndBonus(minutes: Int): Pair<Int, Int> {
        val today = todayKey()
        val isSameDay = prefs.getString(KEY_FOCUS_DAY, "") == today
        val previousMinutes = if (isSameDay) prefs.getInt(KEY_FOCUS_MINUTES_TODAY, 0).coerceAtLeast(0) else 0
        // One bit per step in FOCUS_REWARD_STEPS, set once that step's reward was paid today.
        var rewardMask = if (isSameDay) prefs.getInt(KEY_FOCUS_REWARD_MASK, 0) else 0
        val nextMinutes = previousMinutes + minutes.coerceAtLeast(0)
        var rewardCoins = 0
        var rewardExp = 0
        FOCUS_REWARD_STEPS.forEachIndexed { index, step ->
            val bit = 1 shl index
            // The mask, not the total, stops a step being paid twice when later sessions keep the
            // total above it.
            if (nextMinutes >= step.minutes && (rewardMask and bit) == 0) {
                rewardMask = rewardMask or bit
                rewardCoins += step.coins
                rewardExp += step.exp
            }
        }
        prefs.edit()
            .putString(KEY_FOCUS_DAY, today)
            .putInt(KEY_FOCUS_MINUTES_TODAY, nextMinutes)
            .putInt(KEY_FOCUS_REWARD_MASK, rewardMask)
            .apply()
        return Pair(rewardCoins, rewardExp)
    }

    /**
     * Records the level change from one addExpInternal call; leveledUp is the number of levels
     * crossed and decides which message is shown.
     */
    private data class LevelResult(
        val levelBefore: Int,
        val levelAfter: Int,
        val leveledUp: Int
    )

    /**
     * Clamped view built by snapshot(). Daily fields read as 0, and remaining fields as the full
     * limit, when their stored day is not today. focusRewardsClaimedToday counts set mask bits, so
     * having claimed the 30 and 60 steps gives 2.
     */
    data class Snapshot(
        val level: Int,
        val exp: Int,
        val expToNext: Int,
        val coins: Int,
        val totalExp: Int,
        val loginStreak: Int,
        val dailyLoginClaimed: Boolean,
        val pomodoroCompleted: Int,
        val bestJumpScore: Int,
        val jumpRewardsClaimedToday: Int,
        val jumpRewardsRemainingToday: Int,
        val bestStairScore: Int,
        val stairRewardsClaimedToday: Int,
        val stairRewardsRemainingToday: Int,
        val todayFocusMinutes: Int,
        val focusRewardsClaimedToday: Int
    )

    /**
     * Outcome of any award or purchase. When granted is false, coins, exp and leveledUp are all 0.
     * bestJumpScore defaults to 0, but every method here sets it explicitly.
     */
    data class RewardResult(
        val granted: Boolean,
        val message: String,
        val coins: Int,
        val exp: Int,
        val levelBefore: Int,
        val levelAfter: Int,
        val leveledUp: Int,
        val bestJumpScore: Int = 0
    ) {
        /**
         * Flattens every field into one JSON object string, using the property names as keys.
         */
        fun toJson(): String {
            return JSONObject()
                .put("granted", granted)
                .put("message", message)
                .put("coins", coins)
                .put("exp", exp)
                .put("levelBefore", levelBefore)
                .put("levelAfter", levelAfter)
                .put("leveledUp", leveledUp)
                .put("bestJumpScore", bestJumpScore)
                .toString()
        }
    }

    /**
     * Shop catalog entry; price is deducted in coins and exp is granted on purchase. detail is not
     * read in this class.
     */
    data class ShopItem(
        val id: String,
        val name: String,
        val detail: String,
        val price: Int,
        val exp: Int
    )

    companion object {
        /**
         * Level cap; expNeededForLevel returns 0 here and stored exp is forced to 0.
         */
        const val MAX_LEVEL = 100
        /**
         * Paid rounds allowed per day key; rounds beyond this still update the best score.
         */
        const val DAILY_JUMP_REWARD_LIMIT = 3
        const val DAILY_STAIR_REWARD_LIMIT = 3
        /**
         * Renaming this file or any key below makes existing saves read as defaults.
         */
        private const val PREFS_NAME = "pet_progress_v1"
        private const val KEY_LEVEL = "level"
        private const val KEY_EXP = "exp"
        private const val KEY_COINS = "coins"
        private const val KEY_TOTAL_EXP = "total_exp"
        private const val KEY_LOGIN_STREAK = "login_streak"
        private const val KEY_LAST_LOGIN_DAY = "last_login_day"
        private const val KEY_POMODORO_COMPLETED = "pomodoro_completed"
        private const val KEY_LAST_POMODORO_AT = "last_pomodoro_at"
        private const val KEY_BEST_JUMP_SCORE = "best_jump_score"
        private const val KEY_JUMP_REWARD_COUNT = "jump_reward_count"
        private const val KEY_LAST_JUMP_REWARD_DAY = "last_jump_reward_day"
        private const val KEY_LAST_JUMP_REWARD_AT = "last_jump_reward_at"
        private const val KEY_BEST_STAIR_SCORE = "best_stair_score"
        private const val KEY_STAIR_REWARD_COUNT = "stair_reward_count"
        private const val KEY_LAST_STAIR_REWARD_DAY = "last_stair_reward_day"
        private const val KEY_LAST_STAIR_REWARD_AT = "last_stair_reward_at"
        private const val KEY_FOCUS_DAY = "focus_day"
        private const val KEY_FOCUS_MINUTES_TODAY = "focus_minutes_today"
        private const val KEY_FOCUS_REWARD_MASK = "focus_reward_mask"

        private data class FocusRewardStep(
            val minutes: Int,
            val coins: Int,
            val exp: Int
        )

        /**
         * Ordered milestones, and each index is also that step's bit in the stored mask.
         * Reordering or inserting entries changes which steps a saved mask marks as already paid.
         */
        private val FOCUS_REWARD_STEPS = listOf(
            FocusRewardStep(minutes = 30, coins = 20, exp = 25),
            FocusRewardStep(minutes = 60, coins = 35, exp = 45),
            FocusRewardStep(minutes = 120, coins = 60, exp = 75)
        )

        /**
         * Public catalog searched by id in purchaseItem; only the first match is used, so ids need
         * to be unique.
         */
        val shopItems = listOf(
            ShopItem("cake", "小蛋糕", "甜甜的补给，适合快速增加亲密感", price = 45, exp = 80),
            ShopItem("fruit", "水果拼盘", "清爽轻食，便宜稳定加经验", price = 28, exp = 45),
            ShopItem("milk_tea", "奶茶", "快乐加倍，经验也加倍一点", price = 38, exp = 60),
            ShopItem("donut", "甜甜圈", "小奖励，金币少的时候也能买", price = 22, exp = 35),
            ShopItem("berry_cake", "草莓蛋糕", "高级点心，升级冲刺用", price = 70, exp = 130)
        )
    }
}
