ECG RECORDING REPORT
Patient: Carl Sample   ID No.: 100232
Recorded: 05-Mar-2026   Duration: 24 h
Heart rate: min 52, mean 71, max 138 bpm
Conclusion: sinus rhythm, no pauses.
