/*
 * Removes from the invitations list, in place, each invitation whose Id appears in Ids.
 */
package com.evrotia.app.gzrffc.util;

import com.evrotia.app.gzrffc.bean.Invitation;

import java.util.ArrayList;

public class InviteUtil {
    public static void getFreshInvitations(ArrayList<Long> Ids, ArrayList<Invitation> invitations){
        for (int i = 0; i < Ids.size();i++) {
            for (Invitation invitation : invitations) {
                if(invitation.Id == Ids.get(i).longValue()){
                    invitations.remove(invitation);
                    // Leaving the loop right after remove avoids a ConcurrentModificationException
                    // from the iterator and removes at most one invitation per Id.
                    break;
                }
            }
           
        }
    }
}
