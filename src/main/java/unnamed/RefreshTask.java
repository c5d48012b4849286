package unnamed;

final class RefreshTask extends IntervalTask
{
  private final MoodScreen hostScreen;

  RefreshTask(MoodScreen hostScreen, BaseScreen screen)
  {
    // With interval 3000, restarts the feed loader if the feed view exists and its loader is idle.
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
