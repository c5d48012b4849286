/*
 * Pairs a numeric id and its handler with an LCDUI Command built from a label, type and priority.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class MenuEntry {
  int id;
  Command command;
  CommandHandler listener;

  public MenuEntry(int id, String label, int type, int priority, CommandHandler listener) {
    this.id = id;
    this.command = new Command(label, type, priority);
    this.listener = listener;
  }
}
