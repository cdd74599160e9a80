// Stand-in for the Paper API: the meta of a written book: title, author and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

public class BookMeta extends ItemMeta {
    private Component title;
    private Component author;
    private List<Component> pages = List.of();

    public Component title() { return title; }
    public BookMeta title(Component title) {
        this.title = title;
        return this;
    }

    /**
     * Paper also has an author() getter, but here the author is read only by state().
     */
    public BookMeta author(Component author) {
        this.author = author;
        return this;
    }

    public List<Component> pages() { return pages; }
    public BookMeta pages(List<Component> pages) {
        this.pages = List.copyOf(pages);
        return this;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = new ArrayList<>(super.state());
        state.addAll(Arrays.asList(title, author, pages));
        return state;
    }

    @Override public BookMeta clone() { return (BookMeta) super.clone(); }
}
