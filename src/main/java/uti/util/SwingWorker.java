/*
 * Runs construct() on a thread made in the constructor and stores its result. It then clears the
 * thread field and queues finished() on the event dispatch thread, and both steps happen even when
 * construct() throws. The null thread field is the completion signal that get() waits for. The
 * field and the value are only read or written under the instance lock.
 */
package uti.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread.
 * start() begins the work, interrupt() stops its thread, get() waits for the value
 * that construct() returned.
 */
public abstract class SwingWorker
{
  private Object value;
  private Thread thread;

  public abstract Object construct();

  public void finished()
  {
  }

  public SwingWorker()
  {
    thread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          setValue(construct());
        }
        finally
        {
          synchronized (SwingWorker.this)
          {
            // Cleared before finished() is queued, so a get() called from finished() finds null
            // and returns the value at once without joining.
            thread = null;
          }
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              finished();
            }
          });
        }
      }
    });
  }

  public void start()
  {
    Thread t = getThread();
    // After the work has ended the field is null, so a late start() does nothing.
    if (t != null)
      t.start();
  }

  public void interrupt()
  {
    Thread t = getThread();
    if (t != null)
      t.interrupt();
  }

  public Object get()
  {
    while (true)
    {
      Thread t = getThread();
      if (t == null)
        return getValue();
      try
      {
        t.join();
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag that join() cleared, and gives null in place of a value.
        Thread.currentThread().interrupt();
        return null;
      }
    }
  }

  private synchronized Thread getThread()
  {
    return thread;
  }

  private synchronized Object getValue()
  {
    return value;
  }

  private synchronized void setValue(Object value)
  {
    this.value = value;
  }
}
