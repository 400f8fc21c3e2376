// Stand-in for the host platform's MetaCategory: holds only what this project calls.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
