/*
 * Single-method check that accepts or rejects a given ReportAgent.
 */
package analytics;

public interface ReportFilter {
  boolean accept(ReportAgent agent);
}
