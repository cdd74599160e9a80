// Stand-in for the Paper API: a task queued by a scheduler (handed to the task; nothing here reads it).
package io.papermc.paper.threadedregions.scheduler;

public final class ScheduledTask {}
