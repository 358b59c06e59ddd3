package com.velneza.aluminum;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.function.LongConsumer;
import java.util.function.LongPredicate;

/**
 * Incremental chunk-visibility bookkeeping for one player.
 *
 * <p>Restore, retry and drop work is queued by {@link #plan} and drained by
 * {@link #run} with fixed budgets each tick:
 *
 * <ul>
 *   <li>{@code hidden}: chunks withheld from the player.</li>
 *   <li>{@code pendingRestore}: hidden chunks whose restore did not take and
 *       are retried.</li>
 *   <li>{@code sent}: chunks sent to the player, candidates for dropping.</li>
 * </ul>
 */
public final class ChunkWork {

    /** Maximum candidates examined per tick by the restore and drop scans. */
    private static final int SCAN_BUDGET = 128;

    /** Maximum chunks restored per tick. */
    private static final int RESTORE_BUDGET = 16;

    /** Maximum chunks dropped per tick. */
    private static final int DROP_BUDGET = 8;

    /** Ticks between retry passes over {@code pendingRestore}. */
    private static final int RETRY_INTERVAL = 20;

    /** Ticks the position and yaw must stay unchanged before a settle pass. */
    private static final int SETTLE_TICKS = 4;

    /** Delay before dropping after the yaw moved at least
     * {@link #TURN_GRACE_DEGREES} away from the drop anchor. */
    private static final int TURN_GRACE_TICKS = 60;
    /**
     * Yaw change in degrees, measured from dropAnchorYaw.
     */
    private static final float TURN_GRACE_DEGREES = 12.0f;

    private final LongLinkedOpenHashSet sent = new LongLinkedOpenHashSet();
    private final LongLinkedOpenHashSet hidden = new LongLinkedOpenHashSet();
    private final LongLinkedOpenHashSet pendingRestore = new LongLinkedOpenHashSet();
    private int restoreLeft;
    private int dropLeft;
    private int retryLeft;
    private int retryAt;
    private int dropAt;
    private int settleAt;
    private int viewDistance = -1;
    private int serverDistance = -1;
    private int configVersion;
    private boolean spectator;
    private boolean restoreRequested;
    private boolean dropRequested;
    private boolean settleRequested;
    private boolean rotationCullEnabled;
    private double lastX;
    private double lastZ;
    private float lastYaw;
    private float dropAnchorYaw;

    /**
     * A chunk already sent is never marked hidden. Returns true even if the key was already
     * hidden.
     */
    public boolean hide(long key) {
        if (sent.contains(key)) return false;
        hidden.add(key);
        return true;
    }

    public boolean isHidden(long key) {
        return hidden.contains(key);
    }

    public boolean hasHidden() {
        return !hidden.isEmpty();
    }

    /**
     * Immediately restores the chunk at the given block position plus its
     * eight neighbours, as far as they are hidden.
     */
    public void restoreNearby(double x, double z, LongConsumer restoreChunk) {
        // Floor division keeps negatives right: x = -1 gives chunk -1, not 0.
        int cx = (int) Math.floor(x / 16.0);
        int cz = (int) Math.floor(z / 16.0);
        restoreIfHidden(cx, cz, restoreChunk);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    restoreIfHidden(cx + dx, cz + dz, restoreChunk);
                }
            }
        }
    }

    private void restoreIfHidden(int cx, int cz, LongConsumer restoreChunk) {
        // Low 32 bits hold cx, high 32 bits cz, e.g. cx = -1, cz = 2 gives 0x00000002FFFFFFFF.
        long key = (long) cx & 0xFFFFFFFFL | ((long) cz << 32); // ChunkPos.toLong
        if (hidden.contains(key)) restoreChunk.accept(key);
    }

    /**
     * Sending a chunk takes it out of the hidden set and the retry queue.
     */
    public void sent(long key) {
        hidden.remove(key);
        pendingRestore.remove(key);
        sent.add(key);
    }

    public void forget(long key) {
        sent.remove(key);
        hidden.remove(key);
        pendingRestore.remove(key);
    }

    /**
     * Records the pose and settings and arms restore, drop and retry passes. Returns true when run
     * has work to do this tick.
     */
    public boolean plan(int tick, double x, double z, float yaw, int viewDistance, int serverDistance,
                        int version, boolean spectator, boolean rotationCull) {
        // A restore pass triggers when yaw crosses a 22.5° sector, x or z crosses an 8-block band,
        // a setting changes, or the pose has been still for SETTLE_TICKS.
        boolean rotate = sector(yaw) != sector(lastYaw);
        boolean move = band(x) != band(lastX) || band(z) != band(lastZ);
        boolean pose = x != lastX || z != lastZ || yaw != lastYaw;
        boolean setting = viewDistance != this.viewDistance || serverDistance != this.serverDistance
                || version != configVersion || spectator != this.spectator;

        if (pose) {
            settleAt = tick + SETTLE_TICKS;
            settleRequested = true;
        }

        // IEEEremainder wraps the difference into -180..180: yaw 355 against anchor 5 gives -10,
        // which is under the threshold. Rotation culling being switched on also restarts the grace
        // period and cancels any running drop pass.
        boolean restartGrace = rotationCull && (!rotationCullEnabled
                || Math.abs(Math.IEEEremainder((double) yaw - dropAnchorYaw, 360.0)) >= TURN_GRACE_DEGREES);
        if (restartGrace) {
            dropAnchorYaw = yaw;
            dropAt = tick + TURN_GRACE_TICKS;
            dropLeft = 0;
        }
        rotationCullEnabled = rotationCull;

        // Tick comparisons use subtraction so they still order correctly across int wrap-around.
        if (setting || rotate || move || (settleRequested && tick - settleAt >= 0) || restartGrace) {
            restoreRequested = true;
            dropRequested = rotationCull;
            if (settleRequested && tick - settleAt >= 0) settleRequested = false;
        }
        lastX = x;
        lastZ = z;
        lastYaw = yaw;
        this.viewDistance = viewDistance;
        this.serverDistance = serverDistance;
        configVersion = version;
        this.spectator = spectator;

        // A new restore pass over the hidden set starts only once the previous
        // one has finished; requests made meanwhile wait for it.
        if (restoreLeft == 0 && restoreRequested) {
            // Since next() rotates the set, a pass of hidden.size() visits checks each member
            // about once.
            restoreLeft = hidden.size();
            restoreRequested = false;
        }
        // A drop pass waits until dropAt and never starts on top of a running one.
        if (!rotationCull) {
            dropLeft = 0;
            dropRequested = false;
        } else if (dropLeft == 0 && dropRequested && tick - dropAt >= 0) {
            dropLeft = sent.size();
            dropRequested = false;
        }

        // Retry passes start at most once per RETRY_INTERVAL ticks.
        if (retryLeft == 0 && !pendingRestore.isEmpty() && tick - retryAt >= 0) {
            retryLeft = pendingRestore.size();
            retryAt = tick + RETRY_INTERVAL;
        }
        return restoreLeft > 0 || retryLeft > 0 || (dropLeft > 0 && tick - dropAt >= 0);
    }

    public void run(int tick, LongPredicate inRange, LongPredicate shouldCull, LongPredicate shouldDrop,
                    LongConsumer restoreChunk, LongConsumer dropChunk) {
        int restored = 0;
        int retryAttempts = 0;
        // When a restore pass is also running, retries get a quarter of the budget (4 of 16). The
        // retry scan itself stops after 32 attempts.
        int retryBudget = restoreLeft == 0 ? RESTORE_BUDGET : RESTORE_BUDGET / 4;
        while (retryAttempts < SCAN_BUDGET / 4 && restored < retryBudget && retryLeft > 0
                && !pendingRestore.isEmpty()) {
            long key = next(pendingRestore);
            if (tryRestore(key, inRange, shouldCull, restoreChunk)) restored++;
            retryAttempts++;
            retryLeft--;
        }
        if (pendingRestore.isEmpty()) retryLeft = 0;

        int attempts = 0;
        while (attempts < SCAN_BUDGET && restored < RESTORE_BUDGET && restoreLeft > 0 && !hidden.isEmpty()) {
            long key = next(hidden);
            // Keys waiting for retry are left to the retry loop above.
            if (!pendingRestore.contains(key) && tryRestore(key, inRange, shouldCull, restoreChunk)) restored++;
            attempts++;
            restoreLeft--;
        }
        if (hidden.isEmpty()) restoreLeft = 0;

        // No drops until the turn grace period has passed.
        if (tick - dropAt < 0) return;

        int dropped = 0;
        attempts = 0;
        while (attempts < SCAN_BUDGET && dropped < DROP_BUDGET && dropLeft > 0 && !sent.isEmpty()) {
            long key = next(sent);
            if (inRange.test(key) && shouldDrop.test(key)) {
                dropChunk.accept(key);
                hide(key);
                dropped++;
            }
            attempts++;
            dropLeft--;
        }
        if (sent.isEmpty()) dropLeft = 0;
    }

    /**
     * @return true if a restore was issued for the chunk.
     */
    private boolean tryRestore(long key, LongPredicate inRange, LongPredicate shouldCull,
                               LongConsumer restore) {
        // A chunk out of range is dropped from all three sets.
        if (!inRange.test(key)) {
            forget(key);
            return false;
        }
        // A chunk that still qualifies for culling stays hidden and leaves the retry queue.
        if (shouldCull.test(key)) {
            pendingRestore.remove(key);
            return false;
        }
        restore.accept(key);
        // Still hidden after the restore: retry it later.
        if (hidden.contains(key)) pendingRestore.add(key);
        return true;
    }

    /**
     * Moves the first key to the end, so repeated calls cycle through the set and a budget counts
     * visits.
     */
    private static long next(LongLinkedOpenHashSet set) {
        long key = set.firstLong();
        set.addAndMoveToLast(key);
        return key;
    }

    private static int band(double v) {
        return (int) Math.floor(v / 8.0);
    }

    /**
     * 16 sectors of 22.5°. The mask folds negatives, e.g. yaw -10 gives floor(-0.44) = -1, which
     * masks to 15.
     */
    private static int sector(float yaw) {
        return (int) Math.floor(yaw % 360.0 / 22.5) & 0x0F;
    }
}
