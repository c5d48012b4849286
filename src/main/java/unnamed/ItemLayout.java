/*
 * Stacks menu entries along Y. Each entry's marginY is the previous entry's marginY plus half of
 * each entry's width hint, shifted left 8 bits as fixed point, and marginX is kept. onRemove
 * recomputes every entry, onAdd places only the last one, and handleKey moves the selection.
 */
package unnamed;

public final class ItemLayout implements SelectionListener

{ public final void onRemove(MenuModel model)
    {
      int off;
      for (int i = 0; i < model.getItemCount(); i += 1)

        { ListEntry entry = model.getItem(i);
          if (i == 0)

          { off = entry.getWidthHint() / 2 << 8;

        }

          else

        { ListEntry previous = model.getItem(i - 1);
          // Example: hints 20 then 30 give 10<<8 = 2560 for the first entry and 2560 + (10+15)<<8
          // = 8960 for the second.
          off = previous.asElement().marginY + (previous.getWidthHint() / 2 + entry.getWidthHint() / 2 << 8);
        }
          placeItem(entry, off);
        }
    }

    public final void onAdd(MenuModel model)
    { int off;
      int i;
      ListEntry entry;
      // Only the newest, last entry is placed, and earlier entries keep their offsets.
      if (model.getItemCount() == 1)

        { entry = model.getItem(0);
          off = 0 + entry.getWidthHint() / 2 << 8;
        }

      else
        { ListEntry previous = model.getItem(model.getItemCount() - 2);
          i = model.getItemCount() - 1;
          entry = model.getItem(i);
          off = previous.asElement().marginY + (previous.getWidthHint() / 2 + entry.getWidthHint() / 2 << 8);
        }

      placeItem(entry, off);
    }

    private static void placeItem(ListEntry entry, int offset)
    { int tx = entry.asElement().marginX;
      (entry.asElement()).setMargins(tx, offset);
    }

    /**
     * Key 4 (up) selects the previous entry and key 8 (down) the next. Any other key is left unhandled.
     */
    public final boolean handleKey(KeyStateTracker tracker, MenuModel model)
    { if (tracker.wasPressed(4))
        {
          return model.selectPrevious();
        }

      if (tracker.wasPressed(8))

        {
          return model.selectNext();
        }

      return false;
    }

    public ItemLayout(byte b)
    {
      this();
    }

    private ItemLayout()
    {
    }
}
