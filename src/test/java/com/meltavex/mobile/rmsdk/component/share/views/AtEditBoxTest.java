/*
 * Drives AtEditBox through a listener that records each search string and each deleted person. The
 * tests cover typing after @, a pick that replaces the search with a mention and a trailing space,
 * and how removing a mention's text also removes that person from mSelected and mSpanList.
 */
package com.meltavex.mobile.rmsdk.component.share.views;

import static org.junit.Assert.*;

import com.meltavex.mobile.rmsdk.component.share.views.FriendListView.FriendItemData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtEditBoxTest {
  private final List<String> events = new ArrayList<>();
  private AtEditBox box;

  @Before
  public void setUp() {
    box = new AtEditBox(RuntimeEnvironment.getApplication());
    box.setAtListener(new AtEditBox.AtListener() {
      public void onDeletePeople(FriendItemData p) { events.add("del " + p.name); }
      public void onSearchPeople(String search) { events.add(search); }
    });
  }

  private static FriendItemData person(String name) {
    FriendItemData p = new FriendItemData();
    p.name = name;
    return p;
  }

  @Test
  public void typingAfterAtReportsSearchAndDeletingShrinksIt() {
    box.append("@");
    box.append("a");
    box.append("b");
    // In @ab, index 2 is the b, so deleting it shrinks the search back to a; the lone @ reported
    // nothing.
    box.getText().delete(2, 3);
    assertEquals(List.of("a", "ab", "a"), events);
  }

  @Test
  public void clearingTheBoxDuringSearch() {
    box.append("@");
    box.append("a");
    box.setText("");
    assertEquals(List.of("a", ""), events);
  }

  @Test
  public void pickedPersonReplacesSearchAndGoesWithTheSpaceAfter() {
    FriendItemData ann = person("Ann");
    // The typed T is reported as a search and the first pick replaces it. The box then holds only
    // the two mentions, and the search is reported empty.
    box.append("T");
    box.addPeople(person("Tom"));
    box.addPeople(ann);
    assertEquals("@Tom @Ann ", box.getText().toString());
    assertEquals(List.of("T", ""), events);
    // Index 4 is the space after the first mention, so deleting it removes the whole mention. That
    // person is reported deleted and the remaining span moves to start 0.
    box.getText().delete(4, 5);
    assertEquals("@Ann ", box.getText().toString());
    assertEquals("del Tom", events.get(events.size() - 1));
    assertEquals(List.of(ann), box.mSelected);
    assertEquals(0, box.getText().getSpanStart(box.mSpanList.get(0)));
  }

  /** The typed search goes from where it stands with its '@'; people cleared from the box leave the selection. */
  @Test
  public void pickReplacesTheTypedSearchAndClearedPeopleAreDropped() {
    FriendItemData bao = person("bao"), olga = person("Olga");
    box.addPeople(bao);
    box.append("@");
    box.append("o");
    // The pick replaces only the typed @o after the existing mention, and mSelected keeps the pick
    // order.
    box.addPeople(olga);
    assertEquals("@bao @Olga ", box.getText().toString());
    assertEquals(List.of(bao, olga), box.mSelected);
    box.setText("");
    box.append("@");
    box.append("b");
    box.append("a");
    // After the clear, picking again leaves only this pick in mSelected, so clearing the text had
    // dropped both earlier people.
    box.addPeople(bao);
    assertEquals("@bao ", box.getText().toString());
    assertEquals(List.of(bao), box.mSelected);
    box.setText("");
    box.addPeople(olga);
    // The single mention with its space spans 0 to 6, so deleting index 5 removes it, empties the
    // box and empties the selection.
    box.getText().delete(5, 6);
    assertEquals("", box.getText().toString());
    assertEquals(List.of(), box.mSelected);
    assertEquals("del Olga", events.get(events.size() - 1));
  }
}
