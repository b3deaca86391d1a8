/*
 * Assigns alerts to meta-alerts by similarity, one alert at a time. It keeps a KnowledgeBase of
 * meta-alerts and their groups that lives across calls. A MetaAlertManager sharing that
 * KnowledgeBase chooses or creates the best meta-alert for each single-alert group, using the
 * config and field weights. Other methods let callers clear that state, drop meta-alerts, prune
 * inactive ones or rebuild a meta-alert from stored alerts.
 */
package com.splunk.alerts.alertCorrelation;

import static com.splunk.alerts.Constants.AI_TELEMETRY_LOGGER_PREFIX;

import com.google.common.collect.ImmutableList;
import com.splunk.alerts.alertCorrelation.config.AggregateConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventSimilarityAlertGrouping {
    private final MetaAlertManager metaAlertManager;
    private AggregateConfig config;
    private Map<String, Double> fieldWeights;
    private final KnowledgeBase knowledgeBase;

    private static final Logger LOGGER = LogManager.getLogger(EventSimilarityAlertGrouping.class);

    public EventSimilarityAlertGrouping(AggregateConfig config, Map<String, Double> fieldWeights) {
        this.config = config;
        // The same KnowledgeBase instance is handed to the manager, so both see the same
        // meta-alerts. maxGroupsPerMetaAlert caps how many groups each one retains.
        this.knowledgeBase = new KnowledgeBase(config.maxGroupsPerMetaAlert);
        this.metaAlertManager = new MetaAlertManager(knowledgeBase);
        LOGGER.info("{}: {}", AI_TELEMETRY_LOGGER_PREFIX, this.config.toString());
        this.fieldWeights = fieldWeights;
    }

    /**
     * The new weights apply only to later grouping and recovery calls; existing meta-alerts are
     * not re-scored.
     */
    public void resetFieldWeights(Map<String, Double> fieldWeights) {
        this.fieldWeights = fieldWeights;
    }

    /**
     * Alerts are placed in list order. An alert can therefore join a meta-alert created earlier in
     * the same call, or in a previous call.
     */
    public AlertGroupingResponse groupAlerts(List<Alert> alerts) {
        Map<String, String> alertToMetaAlertMap = new HashMap<>();
        List<FieldMatchResponse> fieldMatchResponses = new ArrayList<>();

        for (Alert alert : alerts) {
            Group group = createGroup(alert);
            FieldMatchResponse response = groupAlertsToMetaAlerts(group, alertToMetaAlertMap);
            fieldMatchResponses.add(response);
        }

        return new AlertGroupingResponse(alertToMetaAlertMap, fieldMatchResponses);
    }

    /**
     * Removes every meta-alert and its groups from the shared KnowledgeBase.
     */
    public void clearInternalState() {
        knowledgeBase.flushExistingMetaAlerts();
    }

    public void removeMetaAlert(String metaAlertId) {
        metaAlertManager.removeMetaAlert(metaAlertId);
    }

    private Group createGroup(Alert alert) {
        Group group = new Group();
        // Each alert becomes its own one-element group, so matching always happens per alert.
        group.addAlertsToGroup(ImmutableList.of(alert));
        return group;
    }

    private FieldMatchResponse groupAlertsToMetaAlerts(Group group, Map<String, String> alertToMetaAlertMap) {
        MetaAlertResponse response = metaAlertManager.addGroupToBestMetaAlertOrCreate(group, config, fieldWeights);
        for (Alert alert : group.getAlerts()) {
            // If the same alert ID appears twice, the later assignment overwrites the earlier one.
            alertToMetaAlertMap.put(alert.getId(), response.getMetaAlert().getId());
        }
        return new FieldMatchResponse(response.getMatchingFieldNames(), response.getMismatchingFieldNames());
    }

    /**
     * Removes every meta-alert whose ID is not in activeGroups. The KnowledgeBase returns a copied
     * list, so removing entries inside the loop does not disturb the iteration.
     */
    public void cleanInactiveGroups(Set<String> activeGroups) {
        List<MetaAlert> allMetaAlerts = knowledgeBase.getAllMetaAlerts();
        for (MetaAlert m : allMetaAlerts) {
            if (!activeGroups.contains(m.getId())) {
                metaAlertManager.removeMetaAlert(m.getId());
            }
        }
    }
    public boolean hasNoMetaAlerts() {
        return knowledgeBase.getAllMetaAlerts().isEmpty();
    }

    /**
     * Rebuilds a meta-alert under its existing ID from one single-alert group per stored alert.
     */
    public void recoverMetaAlert(String metaAlertId, List<Alert> alerts) {
            List<Group> groups = new ArrayList<>();
            for (Alert alert : alerts) {
                Group group = createGroup(alert);
                groups.add(group);
            }
            metaAlertManager.createMetaAlertForRecovery(metaAlertId, groups, config, fieldWeights);
    }
}
