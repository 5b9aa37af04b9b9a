/*
 * Compares transfer-option settings and owners field by field, returning true only when every
 * compared field matches. Owner comparison goes through the three ID helpers, which give an empty
 * string for an absent part, so owners both lacking a part match on it.
 */
package com.lanvebex.collaborative.TOSClasses;

import com.lanvebex.collaborative.CollabSpace;
import com.lanvebex.collaborative.Organization;
import com.lanvebex.collaborative.Owner;
import com.lanvebex.collaborative.Person;
import com.lanvebex.collaborative.RestrictionTransfer;
import com.lanvebex.collaborative.TransferOptions;

import java.util.List;

public class TransferServices {

  /**
   * Returns false if either argument is null; otherwise all five flags must match, then
   * restrictions are compared pairwise by type and value.
   */
  public static boolean isSameTransferOptions (TransferOptions to1, TransferOptions to2) {
    boolean result = false;
    if (to1!=null && to2!=null) {
      result = true;
      result = result && to1.isExpandAll()==to2.isExpandAll();
      result = result && to1.isSelectInstance()==to2.isSelectInstance();
      result = result && to1.isExpandFolder()==to2.isExpandFolder();
      result = result && to1.isExpandSubFolder()==to2.isExpandSubFolder();
      result = result && to1.isSelectReference()==to2.isSelectReference();
     
      // Sizes are checked first so the indexed loop below stays within both lists.
      result = result && (to1.getRestrictions().size()==to2.getRestrictions().size());
      if (result) {
        // restrictions must match one by one, in the same order
        List<RestrictionTransfer> l1 = to2.getRestrictions();
        List<RestrictionTransfer> l2 = to1.getRestrictions();
        int s = l1.size();
        for (int i=0; i<s; i++) {
          result = result && (l1.get(i).getType().equals(l2.get(i).getType()));
          result = result && (l1.get(i).getValue().equals(l2.get(i).getValue()));
          // Stops at the first mismatch, since result can no longer become true.
          if (!result)
            break;
        }
      }
    }
    return result;
  }
  
  /**
   * The owner itself must be non-null; only a missing person is handled.
   */
  public static String getPersonId (Owner o) {
    String id = "";
    Person p = o.getPerson();
    if (p!=null)
      id = p.getPersonID();
    return id;
  }
  public static String getCSId (Owner o) {
    String id = "";
    CollabSpace p = o.getCollabSpace();
    if (p!=null)
      id = p.getCollabSpaceID();
    return id;
  }
  public static String getOrgId (Owner o) {
    String id = "";
    Organization p = o.getOrganization();
    if (p!=null)
      id = p.getOrgID();
    return id;
  }
  public static boolean isSameOwner (Owner o1, Owner o2) {
    boolean result = false;
    // Comments match when both are null or the same object, or equal by equals; a null comment on
    // o1 against a non-null one gives false.
    result = (o1.getComment()==o2.getComment()) || (o1.getComment()!=null && o1.getComment().equals(o2.getComment()));
    result = result && getPersonId(o1).equals(getPersonId(o2));
    result = result && getCSId(o1).equals(getCSId(o2));
    result = result && getOrgId(o1).equals(getOrgId(o2));
    return result;

  }

}
