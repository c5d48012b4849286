package unnamed;

final class RefreshTask extends IntervalTask
{
  private final MoodScreen hostScreen;

  RefreshTask(MoodScreen hostScreen, BaseScreen screen)
  {
    // Every 3000 ms, while no picture is downloading, asks again for the feed pictures still waiting.
    super(screen, 3000);
    this.hostScreen = hostScreen;
  }

  public final void update()
  {
    if (this.hostScreen.feedView != null && !this.hostScreen.feedView.loader.isBusy())
    {
      this.hostScreen.feedView.loader.start();
    }
  }
}
