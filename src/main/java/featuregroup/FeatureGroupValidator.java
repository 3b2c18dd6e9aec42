package featuregroup;

import app.camera.CallbackAdapter;
import config.ConfigurationException;
import core.ResolutionInput;
import feature.FeatureSpec;
import info.CameraCapabilities;
import java.util.Set;
import resolution.UnsupportedFeature;

/** Checks that a camera can bind a feature set with the given use cases. */
public final class FeatureGroupValidator {
    private FeatureGroupValidator() {}

    /**
     * Throws IllegalArgumentException when a feature needs a use case that is not bound, and
     * ConfigurationException when the camera cannot bind the features together.
     */
    public static void validate(CameraCapabilities capabilities, ResolutionInput input, FeatureSet featureSet)
            throws ConfigurationException {
        for (Object feature : featureSet.features) {
            UnsupportedFeature unsupported = CallbackAdapter.checkFeatureGroup((FeatureSpec) feature, input.useCases);
            if (unsupported != null) {
                throw new IllegalArgumentException(feature + " needs " + unsupported.requiredUseCases);
            }
        }
        for (Set<Object> combination : capabilities.unsupportedCombinations) {
            if (featureSet.features.containsAll(combination)) {
                throw new ConfigurationException(combination + " cannot be bound together");
            }
        }
    }
}
