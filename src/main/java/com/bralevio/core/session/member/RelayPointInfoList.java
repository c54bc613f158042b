/*
 * Keeps a member's relay point records in one list, with every method synchronized on the
 * instance. Lookups match an entry by its setup's source performer ID, while removal matches by
 * sink performer ID.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.session.RelayPointInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 内部リレーポイント情報のリストを管理するクラスです。
 *
 */
public class RelayPointInfoList
{
    private List<RelayPointInfo> lsRlyPntInf = null;

    RelayPointInfoList()
    {
        lsRlyPntInf = new ArrayList<>();
    }

    /**
     * リレーポイント情報の一覧を配列形式で取得します。
     * @return	リレーポイント情報配列
     */
    synchronized RelayPointInfo [] getRelayPointInfoArray()
    {
        // A copied array is returned, so callers can iterate it without holding the lock.
        int size = lsRlyPntInf.size();
        RelayPointInfo [] rlyPntInfArray = new RelayPointInfo[size];

        lsRlyPntInf.toArray(rlyPntInfArray);
        return rlyPntInfArray;
    }

    /**
     * 指定したストリームのシンクストリームが含まれるかどうかを判定します。
     * @param target	ストリーム
     * @return			含まれる場合は true
     */
    synchronized boolean hasSinkStream(String target)
    {
        boolean hasSinkStream = false;

        // The search stops at the first entry whose source performer ID equals the target.
        for(RelayPointInfo rlyPntInf : lsRlyPntInf) {
            String pfmrId = rlyPntInf.getSetupInfo().getSourcePerformerId();
            if(pfmrId.equals(target)) {
                hasSinkStream = true;
                break;
            }
        }

        return hasSinkStream;
    }

    /**
     * Entries are appended without checking for duplicates.
     */
    synchronized void addRelayPointInfo(RelayPointInfo rlyPntInf)
    {
        lsRlyPntInf.add(rlyPntInf);
    }


    synchronized void removeRelayPointInfo(String targetId)
    {
        // Every entry with a matching sink performer ID is removed, and entries whose sink ID is
        // still null are always kept.
        Iterator<RelayPointInfo> itRlyPntInf = lsRlyPntInf.iterator();

        while(itRlyPntInf.hasNext()) {
            RelayPointInfo rlyPntInf = itRlyPntInf.next();
            String pfmrId = rlyPntInf.getSinkPerformerId();

            if(pfmrId != null) {
                if(pfmrId.equals(targetId)) {
                    itRlyPntInf.remove();
                }
            }
        }
    }

    /**
     * Clearing empties the list; arrays returned earlier are unaffected.
     */
    synchronized void clear()
    {
        lsRlyPntInf.clear();
    }
}
