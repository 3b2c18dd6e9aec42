package config

/** A camera configuration that cannot be set up. */
class ConfigurationException(message: String) : Exception(message)
