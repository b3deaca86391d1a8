/*
 * Holds the alert-correlation tuning values from alert_correlation_config.yaml, which
 * BaseConfig.loadConfig reads from the default directory and then overlays with the local one.
 * Fields are boxed so that null marks a key absent from the YAML, and the merge then keeps the
 * default value. toString emits only the fields that are set, as JSON.
 */
package com.splunk.alerts.alertCorrelation.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.splunk.alerts.Constants;
import com.splunk.alerts.Utils;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class AggregateConfig extends BaseConfig {
    public Double delta;
    public Double similarityThreshold;
    public Double minAlertMatchSimilarity;
    public Integer maxValLimit;
    public Double minKeyOccurrence;
    public Double minValOccurrence;
    public Integer bagLimit;
    public Double alignmentWeight;
    public Boolean partial;
    /**
     * Starts from Constants.MAX_GROUPS_PER_META_ALERT instead of null, so every local instance
     * carries a value and the merge always copies it over the default file's value.
     */
    public Integer maxGroupsPerMetaAlert = Constants.MAX_GROUPS_PER_META_ALERT;
	public Boolean monitoringNEsToCorrespondingEpisodes;


	public ObjectMapper mapper = new ObjectMapper();

	@Override
	public String toString() {
		// A HashMap does not keep declaration order, so keys in the JSON output are not in field
		// order.
		Map<String, Object> map = new HashMap<>();
		if (delta != null) map.put("delta", delta);
		if (similarityThreshold != null) map.put("similarityThreshold", similarityThreshold);
		if (minAlertMatchSimilarity != null) map.put("minAlertMatchSimilarity", minAlertMatchSimilarity);
		if (maxValLimit != null) map.put("maxValLimit", maxValLimit);
		if (minKeyOccurrence != null) map.put("minKeyOccurrence", minKeyOccurrence);
		if (minValOccurrence != null) map.put("minValOccurrence", minValOccurrence);
		if (bagLimit != null) map.put("bagLimit", bagLimit);
		if (alignmentWeight != null) map.put("alignmentWeight", alignmentWeight);
		if (partial != null) map.put("partial", partial);
		if (maxGroupsPerMetaAlert != null) map.put("maxGroupsPerMetaAlert", maxGroupsPerMetaAlert);
		if (monitoringNEsToCorrespondingEpisodes != null) map.put("monitoringNEsToCorrespondingEpisodes", monitoringNEsToCorrespondingEpisodes);
		try {
			return mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			// A serialization failure is swallowed and reported as an empty JSON object.
			return "{}";
		}
	}
    @Override
    public Path getDefaultConfigPath() {
        String splunkHome = Utils.getSplunkHome();
        return Paths.get(splunkHome, Constants.APP_BASE_PATH, "default", Constants.ALERT_CORRELATION_CONFIG_FILENAME);
    }

    @Override
    public Path getLocalConfigPath() {
        String splunkHome = Utils.getSplunkHome();
        return Paths.get(splunkHome, Constants.APP_BASE_PATH, "local", Constants.ALERT_CORRELATION_CONFIG_FILENAME);
    }

    @Override
    public BaseConfig yamlToConfig(InputStream inputStream) {
        Yaml yaml = new Yaml();
        // SnakeYAML builds the bean with its no-arg constructor and sets only the keys present, so
        // missing keys stay null and field initializers keep their values.
        return yaml.loadAs(inputStream, AggregateConfig.class);
    }
}
