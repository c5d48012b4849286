/*
 * Connects LCDUI commands on one Displayable or one Item to CommandHandler callbacks. addCommand()
 * wraps each command in a MenuEntry, attaches its Command to the target and installs this
 * dispatcher as the listener. When LCDUI reports a command for that same target, handlers run at
 * once, or, if deferred, the Command is queued until dispatchPending() is called. Dispatchers
 * built on an Item are always deferred. The entry list is guarded by this object's monitor, and
 * the pending queue by its own lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class CommandDispatcher
    implements CommandListener, ItemCommandListener
{

    private Vector commands;
    private Vector pendingCommands;
    private Displayable displayable;
    private Item item;
    /**
     * When true, commands are queued for dispatchPending() instead of being handled inside the
     * LCDUI callback.
     */
    private boolean deferred;

    public CommandDispatcher(Displayable displayable1, boolean flag)
    {
        commands = new Vector();
        pendingCommands = new Vector();
        displayable = displayable1;
        deferred = flag;
    }

    public CommandDispatcher(Item item1)
    {
        commands = new Vector();
        pendingCommands = new Vector();
        item = item1;
        deferred = true;
    }

    public final synchronized boolean addCommand(int i, String label, int j, int k, CommandHandler act)
    {

        // A null label or handler is rejected with a logged error and false.
        if(label == null || act == null)
        {
            Logger.logError(this, "addCommand called with invalid parameters");
            return false;
        }
        Object obj = null;
        // A duplicate means the same id and the same handler; the same id with a different handler
        // is accepted.
        for(int l = 0; l < commands.size(); l++)
        {
            MenuEntry cmdentry;
            if((cmdentry = (MenuEntry)commands.elementAt(l)).id != i || cmdentry.listener != act)
                continue;
            obj = cmdentry;
            break;
        }

        if(obj != null)
        {
            Logger.logError(this, "addCommand: command with same id and listener has already been added. id: " + i + ", label: " + label + ", listener: " + act);
            return false;
        }
        obj = new MenuEntry(i, label, j, k, act);
        commands.addElement(obj);
        Command command = ((MenuEntry) (obj)).command;
        // A Displayable takes precedence over an Item; the listener is set again on each add,
        // always to this dispatcher.
        if(displayable != null)
        {
            displayable.setCommandListener(this);
            displayable.addCommand(command);
        } else
        if(item != null)
        {
            item.setItemCommandListener(this);
            item.addCommand(command);
        }
        return true;
    }

    public final synchronized void removeListener(CommandHandler act)
    {
        // Walks backwards so removing an element does not skip the one after it.
        for(int i = commands.size() - 1; i >= 0; i--)
        {
            MenuEntry cmdentry;
            if((cmdentry = (MenuEntry)commands.elementAt(i)).listener == act)
            {
                commands.removeElementAt(i);
                Command command = cmdentry.command;
                if(displayable != null)
                    displayable.removeCommand(command);
                else
                if(item != null)
                    item.removeCommand(command);
            }
        }

    }

    /**
     * Takes one command at a time under the queue lock and invokes it outside that lock. Commands
     * queued while a handler runs are therefore handled in the same call, in arrival order, until
     * the queue is empty.
     */
    public final void dispatchPending()
    {
        for(boolean flag = false; !flag;)
        {
            Command command = null;
            synchronized(pendingCommands)
            {
                if(pendingCommands.isEmpty())
                    flag = true;
                else
                {
                    command = (Command)pendingCommands.firstElement();
                    pendingCommands.removeElementAt(0);
                }
            }
            if(command != null)
                invokeListener(command);
        }

    }

    public final void commandAction(Command command, Displayable displayable1)
    {
        // Commands from any other Displayable are ignored.
        if(displayable1 == displayable)
            dispatch(command);
    }

    public final void commandAction(Command command, Item item1)
    {
        if(item1 == item)
            dispatch(command);
    }

    private void dispatch(Command command)
    {
        // The queue lock is held only for the add, not while handlers run.
        if(deferred)
        {
            synchronized(pendingCommands)
            {
                pendingCommands.addElement(command);
                return;
            }
        } else
        {
            invokeListener(command);
            return;
        }        
    }

    /**
     * Calls every entry whose Command is this exact object while holding this dispatcher's
     * monitor. addCommand and removeListener from other threads wait until the handlers return.
     */
    private synchronized void invokeListener(Command command)
    {
        for(int i = 0; i < commands.size(); i++)
        {
            MenuEntry cmdentry1;
            CommandHandler act;
            if((cmdentry1 = (MenuEntry)commands.elementAt(i)).command != command || (act = cmdentry1.listener) == null)
                continue;
            Logger.logInfo(this, "handleCommandAction: " + cmdentry1.id + ", " + command.getLabel() + ", " + act.getClass().getName());
            act.onSelect(this, cmdentry1.id);
        }

    }
}
