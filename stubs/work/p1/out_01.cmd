ECG RECORDING REPORT
Patient: Ann Example   ID No.: 100231
Recorded: 03-Mar-2026   Duration: 24 h
Heart rate: min 52, mean 71, max 138 bpm
Conclusion: sinus rhythm, no pauses.
