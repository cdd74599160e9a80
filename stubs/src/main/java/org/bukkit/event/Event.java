// Stand-in for the Paper API: an event the server fires. The cancelled flag lives here; Cancellable events expose it.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
