@echo off
start "" "%~dp0..\..\..\..\reports\report.html"
