/*
 * Holds field-selection settings read from field_selection_config.yaml, layered as in the other
 * configs: BaseConfig.loadConfig reads the default file first, then the local one.
 */
package com.splunk.alerts.alertCorrelation.config;

import com.splunk.alerts.Constants;
import com.splunk.alerts.Utils;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.yaml.snakeyaml.Yaml;

public class FieldSelectorConfig extends BaseConfig {
    /**
     * A list set in the local file replaces the default list whole during the merge; entries are
     * not combined.
     */
    public List<String> namesToDrop;
    public List<String> prefixesToDrop;
    public List<String> searchTermsToDrop;
	public List<String> searchTermsForAiFields;
    public Boolean addAiFields;
    public Integer maxFields;

	@Override
    public Path getDefaultConfigPath() {
        String splunkHome = Utils.getSplunkHome();
        return Paths.get(splunkHome, Constants.APP_BASE_PATH, "default", Constants.FIELD_SELECTION_CONFIG_FILENAME);
    }

    @Override
    public Path getLocalConfigPath() {
        String splunkHome = Utils.getSplunkHome();
        return Paths.get(splunkHome, Constants.APP_BASE_PATH, "local", Constants.FIELD_SELECTION_CONFIG_FILENAME);
    }

    @Override
    public BaseConfig yamlToConfig(InputStream inputStream) {
        Yaml yaml = new Yaml();
        // Keys missing from the YAML leave their field null, and the merge treats null as not set.
        return yaml.loadAs(inputStream, FieldSelectorConfig.class);
    }
}
