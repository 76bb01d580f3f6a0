/*
 * A process-wide singleton that accumulates pending units and bytes, each behind its own lock, and
 * starts a background Flusher thread asking UsageReporter to flush once enough has built up.
 * takeUnits and takeBytes read and zero each counter under its lock. Nothing is recorded while
 * UsageReporter's level is 0.
 */
package app.layout;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class UsageTracker
{
  private static UsageTracker instance = new UsageTracker();

  private double pendingUnits = 0.0d;
  private long pendingBytes = 0;
  private Lock bytesLock = new ReentrantLock();
  private Lock unitsLock = new ReentrantLock();
  /**
   * Zero until the first flush, so the first qualifying add after startup passes the 12-hour test.
   */
  private long lastFlushTime = 0;
  private Lock timeLock = new ReentrantLock();

  long lastSeen = -1;
  int sessionCount = 0;
  Lock sessionLock = new ReentrantLock();

  long firstSeen = -1;
  Lock firstLock = new ReentrantLock();

  private UsageTracker()
  {
  }

  public static UsageTracker getInstance()
  {
    return  instance;
  }

  private void setLastFlushTime(long time)
  {
    timeLock.lock();
    try {
      lastFlushTime = time;
    } finally {
      timeLock.unlock();
    }
  }

  private long getLastFlushTime()
  {
    timeLock.lock();
    try {
      return lastFlushTime;
    } finally {
      timeLock.unlock();
    }
  }

  private class Flusher extends Thread
  {
    @Override
    public void run()
    {
      UsageReporter flr = UsageReporter.getInstance();
      if (flr != null)
        flr.flush();
    }
  }

  /**
   * Adds the specified unit value to the pending total and, when due,
   * starts a background flush.
   */
  void addUnits(double units)
  {
    addUnitsAndMaybeFlush(units, true);
  }

  /**
   * @param flush -- If true, check some flush conditions
   */
  void addUnitsAndMaybeFlush(double units, boolean flush)
  {
    if (UsageReporter.getLevel() == 0)
      return;

    double total;
    unitsLock.lock();
    try {
      // The new total is captured under the lock so the flush check uses a consistent value even
      // when other threads add at the same time.
      total = pendingUnits += units;
    } finally {
      unitsLock.unlock();
    }

    if (flush) {
      // To be flushed?
      long elapsedSinceLastFlush = System.currentTimeMillis() - getLastFlushTime();

      // A flush starts when over 12 hours have passed since the last one, or over 5 seconds have
      // passed and pending units exceed 100; e.g. 120 units 6 seconds after a flush start one, but
      // not after 3 seconds.
      if ((elapsedSinceLastFlush > 12*60*60*1000L) ||
          (elapsedSinceLastFlush > 5000 && total > 100.0)) {
        new Flusher().start();
        setLastFlushTime(System.currentTimeMillis());
      }
    }
  }

  void addBytes(long bytes)
  {
    addBytesAndMaybeFlush(bytes, true);
  }

  /**
   * @param flush -- If true, start a flush if certain conditions are met
   */
  void addBytesAndMaybeFlush(long bytes, boolean flush)
  {
    
    if (UsageReporter.getLevel() == 0)
      return;

    long total;
    bytesLock.lock();
    try {
      total = pendingBytes += bytes;
    } finally {
      bytesLock.unlock();
    }

    if (flush) {
      // To be flushed?
      long elapsedSinceLastFlush = System.currentTimeMillis() - getLastFlushTime();
      // Same rule as for units but with a byte threshold of 30; the shared last-flush time means a
      // flush triggered by either counter delays the other.
      if ((elapsedSinceLastFlush > 12*60*60*1000L) ||
          (elapsedSinceLastFlush > 5000 && total > 30)) {
        new Flusher().start();
        setLastFlushTime(System.currentTimeMillis());
      }
    }
  }

  double takeUnits()
  {
    unitsLock.lock();
    double u = 0;
    try {
      u = pendingUnits;
      pendingUnits = 0.0d;
      return u;
    } finally {
      unitsLock.unlock();
    }
  }

  long takeBytes()
  {
    bytesLock.lock();
    long b = 0;
    try {
      b = pendingBytes;
      pendingBytes = 0;
      return b;
    } finally {
      bytesLock.unlock();
    }
  }


}
