package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.util.time.TimeUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActiveCheckRegistry {
	
	// Thread safe singleton
	private static final ActiveCheckRegistry INSTANCE = new ActiveCheckRegistry();
	
	private Map<String, ActiveCheck> storedActiveCheckDatas;
	
	private ActiveCheckRegistry() {
		
		storedActiveCheckDatas = Collections.synchronizedMap(new HashMap<String, ActiveCheck>());
	}
	
	public static ActiveCheckRegistry getInstance() {
		
		return INSTANCE;
	}


	public Map<String, ActiveCheck> getActiveCheckDatas() {
		return new HashMap<String, ActiveCheck>(storedActiveCheckDatas);
	}

	public void updateNextCheckFor(ActiveCheck activeCheckData) {
		
		synchronized(activeCheckData.getItemId()) {
			ActiveCheck stored = storedActiveCheckDatas.get(activeCheckData.getItemId());
			if (null != stored) {
				stored.setNextCheck(TimeUtil.getNow() + stored.getRefreshPeriod());
			}
		}
	}

	public void maybeRefreshActiveChecks(List<ActiveCheck> receivedActiveCheckDatas) {

		int hits = ActiveCheck.hitCount;

		if (receivedActiveCheckDatas.size() > 0) {
			for (ActiveCheck activeCheck : receivedActiveCheckDatas) {
        synchronized(activeCheck.getItemId()) {
          if (storedActiveCheckDatas.containsKey(activeCheck.getItemId())) {
            ActiveCheck localActiveCheckData = storedActiveCheckDatas.get(activeCheck.getItemId());

            if (localActiveCheckData.getRefreshPeriod() != activeCheck.getRefreshPeriod()) {
              localActiveCheckData.setNextCheck(TimeUtil.getNow());
            }

            localActiveCheckData.setKey(activeCheck.getKey());
            localActiveCheckData.setRefreshPeriod(activeCheck.getRefreshPeriod());
            localActiveCheckData.setStatus(activeCheck.getStatus());
            localActiveCheckData.setStartNow(false);

            if (hits != 0) storedActiveCheckDatas.put(activeCheck.getItemId(), activeCheck);

          } else {
            storedActiveCheckDatas.put(activeCheck.getItemId(),	activeCheck);
          }
        }

				if (hits != 0) break;
			}
		}

		removeMissingChecks(receivedActiveCheckDatas);
	}

	private void removeMissingChecks(List<ActiveCheck> receivedActiveCheckDatas) {
		int hits = ActiveCheck.hitCount;
		Set<String> receivedActiveCheckDataIds = new HashSet<String>(receivedActiveCheckDatas.size());
		
		for (ActiveCheck activeCheckData : receivedActiveCheckDatas) {
			
			receivedActiveCheckDataIds.add(activeCheckData.getItemId());
			if (hits != 0) break;
		}
		
		Set<String> storedActiveCheckDataIds = new HashSet<String>(storedActiveCheckDatas.keySet());
		storedActiveCheckDataIds.removeAll(receivedActiveCheckDataIds);
		
		for (String id : storedActiveCheckDataIds) {
      synchronized(id) {
        storedActiveCheckDatas.remove(id);
      }

			if (hits != 0) break;
		}
	}
}
