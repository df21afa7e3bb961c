public class TickTimer
  implements Runnable
{
  public Thread worker;
  public UpdateManager manager;
  public int ticksLeft = 50;

  public TickTimer(UpdateManager manager, int timeout) {
    this.manager = manager;
    this.ticksLeft = timeout;
  }

  public int getTicksLeft()
  {
    return this.ticksLeft;
  }

  public void setTicksLeft(int ticks)
  {
    this.ticksLeft = ticks;
  }

  public void start()
  {
    this.worker = new Thread(this);
    this.worker.start();
  }

  /**
   * Calls onTick once per tick and sleeps a second between ticks; 50 ticks take about 50 seconds,
   * and a count of zero or less returns at once.
   */
  public void run() {
    while (this.ticksLeft > 0)
    {
      this.ticksLeft -= 1;
      this.manager.onTick();

      sleepMs(1000);
    }
  }

  public void sleepMs(int timeout)
  {
    try
    {
      // An interrupted sleep just ends the tick early.
      Thread.sleep(timeout); } catch (Exception e) {
    }
  }
}
